/*
 * Holds an editable in-memory model of one XML Schema document: a schema id, a target namespace,
 * declared prefixes, imports and includes, named complex types with their attributes and child
 * elements, and top-level (root) elements and attributes, the first root element being the feature
 * element. The inner classes reach the enclosing instance's lists directly, so renaming a prefix
 * or a type can rewrite matching references across the model, and reference-flagged attributes and
 * elements read their values from the root entry they point at. Each list entry carries an index
 * that the add, delete, move and sort methods keep equal to its list position; duplicate-name
 * checks and toString depend on it. Validation walks the model and concatenates localized
 * messages, most of them ending in LF; with blFirst set, the checks return as soon as any text has
 * been gathered. Qualified names are resolved by mapping their prefix to a namespace URI, and
 * unprefixed names are taken to be in the target namespace.
 */
package tellevia.bus.processor.csv;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xerces.util.XMLChar;

/**
 * <pre>
 * XML Schema Manager
 * </pre>
 */
public class MispSchema implements Cloneable {
	// for logging
    private static Log log =
            LogFactory.getLog(MispSchema.class);

    /**
     * A single line feed; it separates every validation message.
     */
    public static final String LF = "\n";

    /**
     * Read by validateFeatureTypeElementName and validateFeatureTypeElementType. When true, the
     * feature element must have a name and a type, and its name is always checked as an NCName.
     * When false, the name may stay empty, and both name and type are checked only once a name has
     * been entered.
     */
    private static boolean FLG_FEATURETYPE_MUST = true; //must:true,optional:false
    /**
     * Chooses how validateId checks the schema id: true parses it as a URI with chkXsAnyURI, and
     * false applies the NCName-style chkXsID character test.
     */
    private static boolean FLG_ID_ANYURITYPE = true; //idがxs:IDでチェックするかanyURIでチェックするかどうか
    /**
     * When true, MispSchemaImport.validateUri also demands that the import URI be declared in
     * namespaceList; the message added in that case carries no trailing LF.
     */
    private static boolean FLG_IMPORT_NEED_PREFIX = false; //impotの場合prefixを必要とする
    
    /**
     * validateId checks it as a URI or as an ID, depending on FLG_ID_ANYURITYPE, and toString
     * returns it as the schema's label.
     */
    private String id = ""; //ID(必須)
    /**
     * Holds MispSchemaNamespace entries. Every qualified name in the model is resolved through the
     * first entry whose prefix matches, so a duplicate prefix further down the list is never used
     * for lookups.
     */
    private List namespaceList = new ArrayList(); //名前空間の宣言
    /**
     * Namespace URI given to unprefixed names whenever findRefElementByName,
     * findRefAttributeByName or findComplexTypesByName resolves a name.
     */
    private String targetNamespace = ""; //対象名前空間(必須)
    /**
     * Kept, copied and compared by equals, but validateAnnotation places no rule on it.
     */
    private String annotation = ""; //全体概要

    /**
     * MispSchemaImport entries for both import and include; delImport also drops the complex types
     * that point at the removed entry.
     */
    private List importList = new ArrayList();
    /**
     * Internal complex types are kept ahead of those brought in by an import or include:
     * addComplexType inserts internal ones before the first external entry, and sortComplexType
     * restores that order.
     */
    private List complexTypeList = new ArrayList();

    /**
     * Entry 0 is the feature element that the constructor creates and getFeatureElement returns;
     * reference-flagged elements are resolved against this list.
     */
    private List rootElementList = new ArrayList(); //要素(必須)
    /**
     * Reference-flagged attributes resolve their name, prefix and type against this list through
     * findRefAttributeByName.
     */
    private List rootAttributeList = new ArrayList(); //属性

    /**
     * setFilePath stores it with forward slashes. getBaseDir derives from it the directory that
     * relative import locations are joined to, and complex types without their own path report
     * this one.
     */
    private String filePath = ""; //自分自身のファイルパス
    
    /**
     * Only stored, copied by copyTo and exposed through its accessors; equals does not compare it.
     */
    private String dfsCharSet = ""; //DFSのキャラクターセット
    
    /**
     * Results of getElementTypeGrp and getAttributeTypeGrp. UNKNOWN means the name could not be
     * resolved, BUILTIN means MispSchemaBuiltIn knows it, and IMPORT_OTHER means a prefixed name
     * whose prefix maps to an imported namespace. The two COMPLEX values mean a complex type in
     * complexTypeList, split by its kind.
     */
    public static final int GRP_UNKNOWN = -1;
    public static final int GRP_BUILTIN = 0;
    public static final int GRP_IMPORT_OTHER = 1;
    public static final int GRP_COMPLEX_INTERNAL = 2;
    public static final int GRP_COMPLEX_EXTERNAL = 3;
    /**
     * Origin of a MispSchemaComplexType: KIND_INTERNAL when it is defined here; otherwise
     * addComplexType sets it from the import's includeFlg.
     */
    public static final int KIND_INTERNAL = 1;
    public static final int KIND_IMPORT = 2;
    public static final int KIND_INCLUDE = 3;

    /**
     * Every schema starts with one root element marked as the feature element, so
     * getFeatureElement can read index 0 without a size check; clone and copyTo clear and refill
     * this list.
     */
    public MispSchema() {
        // 先頭のルート要素はfeature要素
        MispSchemaElement rootEm = addRootElement();
        rootEm.flgFeature = true;
    }

    /**
     * Namespace格納用
     */
    public class MispSchemaNamespace implements Cloneable {
        /**
         * Validated as required and as a QName; other entries in the model use it as the part of
         * their names before the colon.
         */
        private String prefix = "";
        private String uri = "";
        /**
         * Position in namespaceList, kept current by addNamespace, addNamespaceAutoPrefix and
         * delNamespace; toString shows it 1-based.
         */
        private int index = -1;
        public MispSchemaNamespace() {}
        /**
         * モデル必須チェック
         */
        public String validate(boolean blFirst) {
            // Runs the prefix check and then the URI check and concatenates their messages; with
            // blFirst, the URI is not looked at once the prefix has failed.
            String validate = "";
            // prefix
            validate += validatePrefix(blFirst);
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            // uri
            validate += validateUri(blFirst);
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            return validate;
        }
        /**
         * An empty prefix yields the required-field message. With blFirst that message alone is
         * returned; otherwise chkXsQName also runs and rejects the empty text, so an empty prefix
         * reports two messages.
         */
        public String validatePrefix(boolean blFirst) {
            String validate = "";
            // 必須
            if (prefix.length() <= 0) {
                validate += MispSchemaMessages.getString("MispSchema.1") + LF;
            }
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            // XS:QNAME
            validate += chkXsQName(prefix);
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            return validate;
        }
        /**
         * Follows the same required-then-syntax sequence as validatePrefix. The syntax test is
         * whether java.net.URI can parse the value, so a value such as "a b" fails because of the
         * space.
         */
        public String validateUri(boolean blFirst) {
            String validate = "";
            // 必須
            if (uri.length() <= 0) {
                validate += MispSchemaMessages.getString("MispSchema.2") + LF;
            }
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            // XS:URI
            validate += chkXsAnyURI(uri);
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            return validate;
        }
        public int getIndex() { return index; }
        public String getPrefix() { return prefix; }
        public void setPrefix(String prefix) { this.prefix = prefix; }
        /**
         * Renames this namespace's prefix. When both the old and the new prefix are non-empty, it
         * also rewrites every complex type name, and every attribute and element name or type
         * prefix, that equals the old prefix. Giving a first prefix or clearing one changes only
         * this entry. Root elements and root attributes are not rewritten here, and members
         * flagged as references ignore the prefix setters.
         */
        public void setPrefixReference(String prefix) {
        	String oldPrefix = this.prefix;
            this.prefix = prefix;
            if ((oldPrefix.length() > 0) && (prefix.length() > 0)) {
	    		for (int cnt=0; cnt<complexTypeList.size(); cnt++) {
	    			// 参照も変更する
	    			for (int cnti=0; cnti<complexTypeList.size(); cnti++) {
	    				MispSchemaComplexType ct = (MispSchemaComplexType)complexTypeList.get(cnti);
	    				for (int cntj=0; cntj<ct.attributeList.size(); cntj++) {
	    					MispSchemaAttribute attr = (MispSchemaAttribute) ct.attributeList.get(cntj);
	    					// getNamePrefix returns the text before the first colon, or an empty
	    					// string for an unprefixed name, so unprefixed members never match the
	    					// non-empty old prefix.
	    					if (attr.getNamePrefix().equals(oldPrefix)) {
	    						attr.setNamePrefix(prefix);
	    					}
		    				if (attr.getTypePrefix().equals(oldPrefix)) {
		    					attr.setTypePrefix(prefix);
		    				}
	    				}
	    				for (int cntj=0; cntj<ct.elementList.size(); cntj++) {
	    					MispSchemaElement em = (MispSchemaElement) ct.elementList.get(cntj);
	    					if (em.getNamePrefix().equals(oldPrefix)) {
	    						em.setNamePrefix(prefix);
	    					}
		    				if (em.getTypePrefix().equals(oldPrefix)) {
		    					em.setTypePrefix(prefix);
		    				}
	    				}
	    			}
	    			// Complex type names carry the prefix as well; for example, a type named
	    			// "old:Road" becomes "new:Road".
	    			MispSchemaComplexType ct = (MispSchemaComplexType)complexTypeList.get(cnt);
	    			// complexType名仮対応
	    			if (ct.getNamePrefix().equals(oldPrefix)) {
	    				ct.setNamePrefix(prefix);
	    			}
	    		}
            }
        }
        public String getUri() { return uri; }
        public void setUri(String uri) { this.uri = uri; }
        /**
         * コピー
         */
        public void copyTo(MispSchemaNamespace ns) {
            // Copies the prefix and the URI only; the target keeps its own index, which the list
            // holding it maintains.
            ns.prefix = new String(prefix);
            ns.uri = new String(uri);
        }
        /**
         * 比較
         */
        public boolean equals(Object obj) {
            // Two namespaces are equal when both prefix and URI match; index is ignored, so the
            // same pair at different positions compares equal.
            if (obj == null) return false;
            if (!(obj instanceof MispSchemaNamespace)) return false;
            MispSchemaNamespace ns = (MispSchemaNamespace)obj;
            if (!ns.prefix.equals(prefix)) return false;
            if (!ns.uri.equals(uri)) return false;
            return true;
        }
        public String toString() {
            // Shows the 1-based position padded to four digits; for example, index 0 with URI u
            // prints "0001:u".
            return indexStr(index + 1) + ":" + uri;
        }
    }

    /**
     * Import格納用
     */
    public class MispSchemaImport implements Cloneable {
        /**
         * Namespace URI of the import. existsImportNamespacePrefix looks it up through
         * findImportByUri, and a match is how a prefixed type name is recognised as imported.
         */
        private String uri = "";
        /**
         * setLocation keeps it with forward slashes. It may be relative to the schema's base
         * directory, an absolute path or an http URL; setFilePathUpdateReference, adjustImportPath
         * and hasAbsolutePathImport tell these apart and rewrite the field directly.
         */
        private String location = "";
        /**
         * Decides the kind that addComplexType gives to complex types tied to this entry: true
         * gives KIND_INCLUDE and false gives KIND_IMPORT.
         */
        private boolean includeFlg = false; //true:includeの場合
        /**
         * Starts as a non-empty message, and validateLocation reports any non-empty value as an
         * error, so the entry validates only after a loader stores an empty result.
         */
        private String loadResult = MispSchemaMessages.getString("MispSchema.82");
        private int index = -1;
        public MispSchemaImport() {}
        /**
         * モデル必須チェック
         */
        public String validate(boolean blFirst) {
            // URI checks run before the location check, so with blFirst a bad URI hides the load
            // result.
            String validate = "";
            // uri
            validate += validateUri(blFirst);
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            // location
            validate += validateLocation(blFirst);
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            return validate;
        }
        /**
         * The URI is required and must parse as a URI; the namespace-declaration test runs only
         * when FLG_IMPORT_NEED_PREFIX is set.
         */
        public String validateUri(boolean blFirst) {
            String validate = "";
            // 必須
            if (uri.length() <= 0) {
                validate += MispSchemaMessages.getString("MispSchema.0") + LF;
            }
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            // XS:URI
            validate += chkXsAnyURI(uri);
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            // チェック
            if (FLG_IMPORT_NEED_PREFIX) {
                if (!MispSchema.this.existsNamespace(uri)) {
                    validate += MispSchemaMessages.getString("MispSchema.3");
                }
                if ((validate.length() > 0) && (blFirst)) {
                    return validate;
                }
            }
            return validate;
        }
        public String validateLocation(boolean blFirst) {
            // The outcome depends only on loadResult, not on the location text.
            String validate = "";
            // locationは未チェック
            if ((location.length()) <= 0) {
            }
            // Any non-empty load result is returned as the error text as-is, without the LF the
            // other checks add.
            if ((loadResult.length() > 0)) {
                validate += loadResult;
            }
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            return validate;
        }
        public int getIndex() { return index; }
        public String getLocation() { return location; }
        /**
         * Backslashes become forward slashes, so a relative path written as a\b.xsd is stored as
         * a/b.xsd and later joins cleanly in makeFullPath.
         */
        public void setLocation(String location) { this.location = location.replaceAll("\\\\","/"); }
        public boolean isIncludeFlg() { return includeFlg; }
        public void setIncludeFlg(boolean includeFlg) { this.includeFlg = includeFlg; }
        public String getUri() { return uri; }
        public void setUri(String uri) { this.uri = uri; }
        public String getLoadResult() { return loadResult; }
        public void setLoadResult(String loadResult) { this.loadResult = loadResult; }
        /**
         * コピー
         */
        public void copyTo(MispSchemaImport im) {
            // Copies all four values but not index; the copy equals the source under equals, which
            // compares only uri and location.
            im.uri = uri;
            im.location = location;
            im.includeFlg = includeFlg;
            im.loadResult = loadResult;
        }
        /**
         * 比較
         */
        public boolean equals(Object obj) {
            if (obj == null) return false;
            if (!(obj instanceof MispSchemaImport)) return false;
            MispSchemaImport im = (MispSchemaImport)obj;
            if (!im.uri.equals(uri)) return false;
            if (!im.location.equals(location)) return false;
            return true;
        }
        public String toString() {
            return indexStr(index + 1) + ":" + uri;
        }
    }


    /**
     * ComplexType格納用
     */
    public class MispSchemaComplexType implements Cloneable {
        /**
         * May carry a prefix, e.g. "ns0:Road". Lookups compare the resolved namespace and the
         * local part, not the raw text.
         */
        private String name = "";
        /**
         * Name of the complex type that this one extends, or empty; getAttributeElementList places
         * that type's attributes and elements ahead of this type's own.
         */
        private String extension = "";
        private List attributeList = new ArrayList();
        private List elementList = new ArrayList();
        /**
         * Empty means the type lives in the owning schema's file, and getFilePath then falls back
         * to schema.getFilePath. findComplexTypesByName filters on this raw field instead.
         */
        private String filePath = "";
        /**
         * A non-null value also marks the type as external: validate skips all its checks,
         * getComplexTypeArray puts it in the external group, and delImport deletes it together
         * with its import.
         */
        MispSchemaImport im = null; //importの場合のみ設定する(他はnull)
        private int kind = KIND_INTERNAL;//1:内部定義,2:importで定義,3:includeで定義
        /**
         * Owning schema, set by addComplexType; getFilePath needs it whenever filePath is empty.
         */
        private MispSchema schema;
        /**
         * Position in the owning complexTypeList. validateName skips the entry at this position
         * when it looks for duplicates, so the index must be kept current.
         */
        private int index = -1;
        public MispSchemaComplexType() {}
        /**
         * モデル必須チェック
         */
        public String validate(boolean blFirst) {
            String validate = "";
            // Types tied to an import or include (im set) skip every check below and return an
            // empty string.
            if (im == null) {
                // name
                validate += validateName(blFirst);
                if ((validate.length() > 0) && (blFirst)) {
                    return validate;
                }
                // extension
                validate += validateExtension(blFirst);
                if ((validate.length() > 0) && (blFirst)) {
                    return validate;
                }
                // attribute一覧
                validate += validateAttributeList(blFirst);
                if ((validate.length() > 0) && (blFirst)) {
                    return validate;
                }
                // element一覧
                validate += validateElementList(blFirst);
                if ((validate.length() > 0) && (blFirst)) {
                    return validate;
                }
            }
            return validate;
        }
        public String getFilePath() {
        	if (filePath.length() == 0) {
        		return schema.getFilePath();
        	}
        	return filePath;
        }
        public void setFilePath(String filePath) {
        	this.filePath = filePath;
        }
        public String getNamePrefix() { return getPrefix(name); }
        public void setNamePrefix(String prefix) {
        	this.name = setPrefix(name, prefix);
        }
        /**
         * Forces the prefix onto the type's own name and, when one is set, onto its extension. For
         * members it only fills in names and types that have no prefix yet, so a member named
         * "a:id" keeps "a". Reference-flagged members are left alone by their setters.
         */
        public void setPrefixAll(String prefix) {
        	// 参照prefixを変更
        	this.name = setPrefix(name, prefix);
        	if (extension.length() > 0) {
        		this.extension = setPrefix(extension, prefix);
        	}
        	for (int cnt=0; cnt<attributeList.size(); cnt++) {
        		// 参照も変更する
        		MispSchemaAttribute attr = (MispSchemaAttribute)attributeList.get(cnt);
        		if (attr.getNamePrefix().length() == 0) {
        			attr.setNamePrefix(prefix);
        		}
				if (attr.getTypePrefix().length() == 0) {
					attr.setTypePrefix(prefix);
				}
        	}
        	for (int cnt=0; cnt<elementList.size(); cnt++) {
        		// 参照も変更する
        		MispSchemaElement em = (MispSchemaElement)elementList.get(cnt);
				if (em.getNamePrefix().length() == 0) {
					em.setNamePrefix(prefix);
				}
				if (em.getTypePrefix().length() == 0) {
					em.setTypePrefix(prefix);
				}
        	}
        }
        /**
         * The name is required, must be a QName and must be unique. Each other complex type whose
         * getName matches adds one duplicate message, so with blFirst off, three types sharing a
         * name each get two duplicate messages.
         */
        public String validateName(boolean blFirst) {
            String validate = "";
            // 必須
            if (name.length() <= 0) {
                validate += MispSchemaMessages.getString("MispSchema.4") + LF;
            }
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            // XS:QNAME
            validate += chkXsQName(name);
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            // 重複はNG
            for (int cnt=0; cnt<complexTypeList.size(); cnt++) {
                if (cnt != index) {
                    MispSchemaComplexType ct = (MispSchemaComplexType)complexTypeList.get(cnt);
                    if (ct.getName().equals(name)) {
                        validate += MispSchemaMessages.getString("MispSchema.5") + LF;
                    }
                    if ((validate.length() > 0) && (blFirst)) {
                        return validate;
                    }
                }
            }
            return validate;
        }
        public String validateExtension(boolean blFirst) {
            String validate = "";
            // XS:QNAME
            if (extension.length() > 0) {
	            // An empty extension is allowed; only a non-empty one is checked as a QName.
	            validate += chkXsQName(extension);
	            if ((validate.length() > 0) && (blFirst)) {
	                return validate;
	            }
            }
            return validate;
        }
        public String validateAttributeList(boolean blFirst) {
            String validate = "";
            validate += MispSchemaUtil.validateList(attributeList,blFirst);
            return validate;
        }
        public String validateElementList(boolean blFirst) {
            String validate = "";
            validate += MispSchemaUtil.validateList(elementList,blFirst);
            return validate;
        }
        public int getIndex() { return index; }
        public int getAttributeSize() {
            return attributeList.size();
        }
        public Object[] getAttributeArray() {
            return attributeList.toArray();
        }
        public MispSchemaAttribute getAttribute(int index) {
            return (MispSchemaAttribute)attributeList.get(index);
        }
        /**
         * Matches the raw name field, so a reference-flagged attribute is found by the name it
         * points at rather than by what getName resolves. Every match is returned, in list order.
         */
        public Object[] findAttributes(String name) {
            List rc = new ArrayList();
            for (int cnt=0; cnt<attributeList.size(); cnt++) {
                MispSchemaAttribute attr = (MispSchemaAttribute)attributeList.get(cnt);
                if (attr.name.equals(name)) {
                    rc.add(attr);
                }
            }
            return rc.toArray();
        }

        /**
         * A new attribute first takes the next free index. An index inside 0..size-1 inserts it
         * there and renumbers every entry; any other value, -1 included, appends it. For example,
         * with three attributes, addAttribute(1) puts the new one at 1, and the former entries 1
         * and 2 become 2 and 3.
         */
        public MispSchemaAttribute addAttribute(int index) {
            MispSchemaAttribute attr = new MispSchemaAttribute();
            attr.index = attributeList.size();
            attr.flgRoot = false;
            attr.parentCt = this;
            if ((index >= 0) && (index < attributeList.size())) {
                attributeList.add(index, attr);
                updateAttributeIndex(0); //全更新
            }
            else {
                attributeList.add(attr);
            }
            return attr;
        }
        /**
         * Out-of-range indexes are ignored, including the -1 that indexOf returns for an attribute
         * not in this list; only entries after the removed one need renumbering.
         */
        public void delAttribute(int index) {
            if ((index >= 0) && (index < attributeList.size())) {
                attributeList.remove(index);
                updateAttributeIndex(index);
            }
        }
        public void delAttribute(MispSchemaAttribute attr) {
            this.delAttribute(attributeList.indexOf(attr));
        }
        public void moveAttribute(MispSchemaAttribute attr, int delta) {
        	int oldIndex = attributeList.indexOf(attr);
            if ((oldIndex >= 0) && (oldIndex < attributeList.size())) {
            	// The target is clamped to the range 0..size-1, so moving the last entry further
            	// down does nothing.
            	int newIndex = oldIndex + delta;
            	if (newIndex < 0) {
            		newIndex = 0;
            	}
            	if (newIndex > attributeList.size() - 1) {
            		newIndex = attributeList.size() - 1;
            	}
                if ((newIndex >= 0) && (newIndex < attributeList.size()) && (oldIndex != newIndex)) {
                	// The entry at the target and the moved entry trade places instead of shifting
                	// the others; for example, moving index 0 by +2 in [a,b,c] gives [c,b,a].
                	Object org = attributeList.get(newIndex);
                    attributeList.set(newIndex, attr);
                    attributeList.set(oldIndex, org);
                    updateAttributeIndex(0);
                }
            }
        }
        /**
         * Writes each entry's list position into its index from start onward; a negative start is
         * treated as 0.
         */
        private void updateAttributeIndex(int start) {
            if (start < 0) {
                start = 0;
            }
            for (int cnt=start; cnt<attributeList.size(); cnt++) {
                MispSchemaAttribute attr = (MispSchemaAttribute)attributeList.get(cnt);
                attr.index = cnt;
            }
        }

        public int getElementSize() {
            return elementList.size();
        }
        public Object[] getElementArray() {
            return elementList.toArray();
        }
        public MispSchemaElement getElement(int index) {
            return (MispSchemaElement)elementList.get(index);
        }
        public Object[] findElements(String name) {
            List rc = new ArrayList();
            for (int cnt=0; cnt<elementList.size(); cnt++) {
                MispSchemaElement em = (MispSchemaElement)elementList.get(cnt);
                if (em.name.equals(name)) {
                    rc.add(em);
                }
            }
            return rc.toArray();
        }
        /**
         * Uses the same placement and numbering rules as addAttribute. The new element's parentCt
         * is this type, which validateName uses to find siblings and validateType uses to forbid
         * the element's own parent type.
         */
        public MispSchemaElement addElement(int index) {
            MispSchemaElement em = new MispSchemaElement();
            em.index = elementList.size();
            em.flgRoot = false;
            em.parentCt = this;
            if ((index >= 0) && (index < elementList.size())) {
                elementList.add(index, em);
                updateElementIndex(0); //全更新
            }
            else {
                elementList.add(em);
            }
            return em;
        }
        public void moveElement(MispSchemaElement em, int delta) {
            int oldIndex = elementList.indexOf(em);
            if ((oldIndex >= 0) && (oldIndex < elementList.size())) {
            	// Same clamping as for attributes: a target of 0..size-1, so moving an end entry
            	// past its end is a no-op.
            	int newIndex = oldIndex + delta;
            	if (newIndex < 0) {
            		newIndex = 0;
            	}
            	if (newIndex > elementList.size() - 1) {
            		newIndex = elementList.size() - 1;
            	}
                if ((newIndex >= 0) && (newIndex < elementList.size()) && (oldIndex != newIndex)) {
                	// As with attributes, this is a swap, so the element at the target ends up at
                	// the old position.
                	Object org = elementList.get(newIndex);
                    elementList.set(newIndex, em);
                    elementList.set(oldIndex, org);
                    updateElementIndex(0);
                }
            }
        }
        /**
         * Ignores out-of-range indexes, including the -1 from indexOf for an unknown element, and
         * renumbers only the entries after the removed one.
         */
        public void delElement(int index) {
            if ((index >= 0) && (index < elementList.size())) {
                elementList.remove(index);
                updateElementIndex(index);
            }
        }
        public void delElement(MispSchemaElement em) {
            this.delElement(elementList.indexOf(em));
        }
        private void updateElementIndex(int start) {
            if (start < 0) {
                start = 0;
            }
            for (int cnt=start; cnt<elementList.size(); cnt++) {
                MispSchemaElement em = (MispSchemaElement)elementList.get(cnt);
                em.index = cnt;
            }
        }

        /**
         * ComplexTypeのelement,attributeをList化
         * 拡張属性を含めてlist化
         */
        public List getAttributeElementList(boolean flgExt, boolean flgNormal, boolean flgAttr, boolean flgEm) {
            // Builds the list in this order: extension attributes, own attributes, extension
            // elements, own elements. flgExt and flgNormal select the inherited and the own part,
            // and flgAttr and flgEm select the kind. Each extension call asks its type for both
            // parts, so members are gathered up the whole extension chain, base first. For
            // example, if B extends A, B's full list is A's attributes, B's attributes, A's
            // elements, B's elements.
            List attributeElementList = new ArrayList();
            // 拡張属性
            MispSchemaComplexType extCt = null;
            if (extension.length() > 0) {
                // An extension name that resolves to no complex type contributes nothing.
                extCt = findComplexTypeByName(extension);
            }
            if ((flgExt) && (extCt != null) && (flgAttr)) {
                attributeElementList.addAll(extCt.getAttributeElementList(true,true,true,false));
            }
            // 通常属性
            if ((flgNormal) && (flgAttr)) {
                attributeElementList.addAll(attributeList);
            }
            // 拡張要素
            if ((flgExt) && (extCt != null) && (flgEm)) {
                attributeElementList.addAll(extCt.getAttributeElementList(true,true,false,true));
            }
            // 通常要素
            if ((flgNormal) && (flgEm)) {
                attributeElementList.addAll(elementList);
            }
            return attributeElementList;
        }
        /**
         * Builds the whole list only to count it, so its cost matches getAttributeElementList.
         */
        public int getAttributeElementSize(boolean flgExt, boolean flgNormal, boolean flgAttr, boolean flgEm) {
            return getAttributeElementList(flgExt, flgNormal, flgAttr, flgEm).size();
        }

        public String getExtension() { return extension; }
        public void setExtension(String extension) { this.extension = extension; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public MispSchemaImport getIm() { return im; }
        public int getKind() { return kind; }
        
        /**
         * 参照変更
         */
        public void setNameUpdateReference(String newName) {
        	// Renames the type and rewrites the raw type of every root element and every
        	// complex-type child element that named the old value exactly. Attribute types and the
        	// extension fields of other types are left as they are, and a reference that spells
        	// the same type with a different prefix is not matched.
        	String oldName = this.name;
            this.name = newName;
            // rootElement 参照
    		for (int cnti=0; cnti<rootElementList.size(); cnti++) {
    			MispSchemaElement em = (MispSchemaElement)rootElementList.get(cnti);
    			if (em.type.equals(oldName)) {
    				em.type = newName;
    			}
    		}
    		// complexType 参照
    		for (int cnti=0; cnti<complexTypeList.size(); cnti++) {
    			MispSchemaComplexType ct = (MispSchemaComplexType)complexTypeList.get(cnti);
    			for (int cntj=0; cntj<ct.elementList.size(); cntj++) {
    				MispSchemaElement em = (MispSchemaElement) ct.elementList.get(cntj);
    				if (em.type.equals(oldName)) {
    					em.type = newName;
    				}
    			}
    		}
        }

        public MispSchema getSchema() { return schema; }
        /**
         * コピー
         */
        public void copyTo(MispSchemaComplexType ct) {
            // Copies name, extension, both member lists and filePath; the target keeps its own im,
            // kind, schema and index. It differs from copyToWithoutRef only in the flag passed to
            // MispSchemaUtil.copyMispSchemaComplexTypeList.
            ct.name = new String(name);
            ct.extension = new String(extension);
            ct.attributeList.clear();
            MispSchemaUtil.copyMispSchemaComplexTypeList(ct, attributeList, false);
            ct.elementList.clear();
            MispSchemaUtil.copyMispSchemaComplexTypeList(ct, elementList, false);
            ct.filePath = filePath;
        }
        public void copyToWithoutRef(MispSchemaComplexType ct) {
            ct.name = new String(name);
            ct.extension = new String(extension);
            ct.attributeList.clear();
            MispSchemaUtil.copyMispSchemaComplexTypeList(ct, attributeList, true);
            ct.elementList.clear();
            MispSchemaUtil.copyMispSchemaComplexTypeList(ct, elementList, true);
            ct.filePath = filePath;
        }
        /**
         * 比較
         */
        public boolean equals(Object obj) {
            // Compares name, extension and both member lists; filePath, kind, im and index play no
            // part.
            if (obj == null) return false;
            if (!(obj instanceof MispSchemaComplexType)) return false;
            MispSchemaComplexType ct = (MispSchemaComplexType)obj;
            if (!ct.name.equals(name)) return false;
            if (!ct.extension.equals(extension)) return false;
            if (!MispSchemaUtil.equalsList(ct.attributeList,attributeList)) return false;
            if (!MispSchemaUtil.equalsList(ct.elementList,elementList)) return false;
            return true;
        }
        public String toString() {
            return indexStr(index + 1) + ":" + name;
        }
    }

    /**
     * Attribute格納用
     */
    public class MispSchemaAttribute implements Cloneable {
        /**
         * True for attributes in rootAttributeList, which have no parentCt.
         */
        boolean flgRoot;
        String name = "";
        String type = "";
        /**
         * When true, name holds the qualified name of a root attribute, and every getter reads its
         * value from that attribute. The setters then do nothing, so the referenced value cannot
         * be changed through this attribute.
         */
        boolean flgRef = false;
        boolean indexedFlg = false; //検索対象に含める
        /**
         * Owning complex type, whose attribute list validateName scans for duplicates; root
         * attributes have none.
         */
        MispSchemaComplexType parentCt;
        private int index = -1;
        public MispSchemaAttribute() {}
        /**
         * モデル必須チェック
         */
        public String validate(boolean blFirst) {
            String validate = "";
            // name
            validate += validateName(blFirst);
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            // type
            validate += validateType(blFirst);
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            return validate;
        }
        /**
         * Unlike the complex type check, with blFirst this returns at the first duplicate found.
         * Siblings are compared through getName, so a reference counts under the name it resolves
         * to.
         */
        public String validateName(boolean blFirst) {
            String validate = "";
            // 必須
            if (name.length() <= 0) {
                validate += MispSchemaMessages.getString("MispSchema.6") + LF;
            }
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            // XS:QNAME
            validate += chkXsQName(name);
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            // 重複はNG
            for (int cnt=0; cnt<parentCt.attributeList.size(); cnt++) {
                if (cnt != index) {
                    MispSchemaAttribute attr = (MispSchemaAttribute)parentCt.attributeList.get(cnt);
                    if (attr.getName().equals(name)) {
                        validate += MispSchemaMessages.getString("MispSchema.7") + LF;
                        if ((validate.length() > 0) && (blFirst)) {
                            return validate;
                        }
                    }
                }
            }
            return validate;
        }
        /**
         * An attribute type must be built in or carry a prefix that maps to an imported namespace.
         * Complex types are not accepted here, because getAttributeTypeGrp does not look them up.
         */
        public String validateType(boolean blFirst) {
            String validate = "";
            // 必須
            if (type.length() <= 0) {
                validate += MispSchemaMessages.getString("MispSchema.8") + LF;
            }
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            // XS:QNAME
            validate += chkXsQName(type);
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            if (!isValidAttributeType(type)) {
                validate += MispSchemaMessages.getString("MispSchema.9") + LF;
            }
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            return validate;
        }
        public int getIndex() { return index; }
        public boolean isFlgRef() { return flgRef; }
        public void setFlgRef(boolean flgRef) { this.flgRef = flgRef; }

        /**
         * A reference whose target cannot be found reads as an empty string, and
         * findRefAttributeByName logs a warning on each such read.
         */
        public String getName() {
        	if (flgRef) {
        		MispSchemaAttribute attr = findRefAttributeByName(name);
        		return (attr != null) ? attr.getName() : "";
        	}
        	else {
        		return name;
        	}
        }
        public void setName(String name) {
        	if (!flgRef) {
        		this.name = name;
        	}
        }
        /**
         * The prefix also comes from the referenced root attribute; this is what
         * setPrefixReference and setPrefixAll compare against.
         */
        public String getNamePrefix() {
        	if (flgRef) {
        		MispSchemaAttribute attr = findRefAttributeByName(name);
        		return (attr != null) ? attr.getNamePrefix() : "";
        	}
        	else {
        		return getPrefix(name);
        	}
        }
        public void setNamePrefix(String prefix) {
        	if (!flgRef) {
	        	this.name = setPrefix(name, prefix);
        	}
        }
        public String getType() {
        	if (flgRef) {
        		MispSchemaAttribute attr = findRefAttributeByName(name);
        		return (attr != null) ? attr.getType() : "";
        	}
        	else {
        		return type;
        	}
        }
        public void setType(String type) {
        	if (!flgRef) {
	        	this.type = type;
        	}
        }
        public String getTypePrefix() {
        	if (flgRef) {
        		MispSchemaAttribute attr = findRefAttributeByName(name);
        		return (attr != null) ? attr.getTypePrefix() : "";
        	}
        	else {
        		return getPrefix(type);
        	}
        }
        public void setTypePrefix(String prefix) {
        	if (!flgRef) {
        		this.type = setPrefix(type, prefix);
        	}
        }
        public boolean isIndexedFlg() { return indexedFlg; }
        public void setIndexedFlg(boolean indexedFlg) { this.indexedFlg = indexedFlg; }
        /**
         * コピー
         */
        public void copyTo(MispSchemaAttribute attr) {
            // Copies the raw fields, so a reference stays a reference to the same name; parentCt
            // and index are not copied and belong to whichever list receives the copy.
            attr.flgRef = flgRef;
            attr.name = name;
            attr.type = type;
            attr.flgRoot = flgRoot;
            attr.indexedFlg = indexedFlg;
        }
        /**
         * Resolves through the reference first, so the copy is a plain attribute holding the
         * referenced name and type; an unresolved reference copies as an empty name and type.
         */
        public void copyToWithoutRef(MispSchemaAttribute attr) {
            attr.flgRef = false;
            attr.name = new String(getName());
            attr.type = new String(getType());
            attr.flgRoot = flgRoot;
            attr.indexedFlg = indexedFlg;
        }
        /**
         * 比較
         */
        public boolean equals(Object obj) {
            // Compares the raw name, type and indexedFlg; flgRef and flgRoot are ignored, so a
            // reference and a plain attribute with the same text compare equal.
            if (obj == null) return false;
            if (!(obj instanceof MispSchemaAttribute)) return false;
            MispSchemaAttribute attr = (MispSchemaAttribute)obj;
            if (!attr.name.equals(name)) return false;
            if (!attr.type.equals(type)) return false;
            if (attr.indexedFlg != indexedFlg) return false;
            return true;
        }
        public String toString() {
            return name + "/" + type;
        }
        public MispSchemaComplexType getParentCt() {
        	return parentCt;
        }
    }


    /**
     * Element格納用
     */
    public class MispSchemaElement implements Cloneable {
        boolean flgRoot = false;
        /**
         * Set by the constructor on root element 0 and carried over by the copy methods; it sends
         * the name and type checks to the feature-specific rules.
         */
        boolean flgFeature = false;
        String name = "";
        String type = "";
        /**
         * Occurrence bounds are kept as text. maxOccurs may be "unbounded", which
         * validateMaxOccurs accepts and getMaxOccursVal reports as -1.
         */
        String minOccurs = "1";
        String maxOccurs = "1";
        boolean indexedFlg = false; //検索対象に含める
        MispSchemaComplexType parentCt;
        boolean flgRef = false;
        private int index = -1;
        public MispSchemaElement() {}
        /**
         * モデル必須チェック
         */
        public String validate(boolean blFirst) {
            // Checks run in the order name, type, minOccurs, maxOccurs.
            String validate = "";
            // name
            validate += validateName(blFirst);
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            // type
            validate += validateType(blFirst);
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            // minOccurs
            validate += validateMinOccurs(blFirst);
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            // maxOccurs
            validate += validateMaxOccurs(blFirst);
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            return validate;
        }
        /**
         * The value is required and must consist of digits only, unless it is "unbounded". For
         * example, "3" and "unbounded" pass, while "-1" and "many" fail.
         */
        public String validateMaxOccurs(boolean blFirst) {
            String validate = "";
            // 必須
            if (maxOccurs.length() <= 0) {
                validate += MispSchemaMessages.getString("MispSchema.6") + LF;
            }
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            // NUMBER
            if (!maxOccurs.equals("unbounded")) {
	            validate += chkNum(maxOccurs);
	            if ((validate.length() > 0) && (blFirst)) {
	                return validate;
	            }
            }
            return validate;
        }
        /**
         * Required and digits only; unlike maxOccurs, "unbounded" is not accepted here.
         */
        public String validateMinOccurs(boolean blFirst) {
            String validate = "";
            // 必須
            if (minOccurs.length() <= 0) {
                validate += MispSchemaMessages.getString("MispSchema.6") + LF;
            }
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            // NUMBER
            validate += chkNum(minOccurs);
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            return validate;
        }
        public String validateName(boolean blFirst) {
            String validate = "";
            // The feature element takes its own path and never reaches the sibling duplicate check
            // below.
            if (flgFeature) {
                return validateFeatureTypeElementName(blFirst);
            }
            // 必須
            if (name.length() <= 0) {
                validate += MispSchemaMessages.getString("MispSchema.11") + LF;
            }
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            // XS:QNAME
            validate += chkXsQName(name);
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            // 重複はNG
            // A root element has no parent type; it is compared with the other root elements.
            List siblings = (parentCt != null) ? parentCt.elementList : rootElementList;
            for (int cnt=0; cnt<siblings.size(); cnt++) {
                if (cnt != index) {
                    MispSchemaElement em = (MispSchemaElement)siblings.get(cnt);
                    // Siblings are compared by getName, so a reference counts under the name it
                    // resolves to; with blFirst, the first duplicate ends the check.
                    if (em.getName().equals(name)) {
                        validate += MispSchemaMessages.getString("MispSchema.12") + LF;
                        if ((validate.length() > 0) && (blFirst)) {
                            return validate;
                        }
                    }
                }
            }
            return validate;
        }
        public String validateType(boolean blFirst) {
            String validate = "";
            if (flgFeature) {
                return validateFeatureTypeElementType(blFirst);
            }
            // 必須
            if (type.length() <= 0) {
                validate += MispSchemaMessages.getString("MispSchema.13") + LF;
            }
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            // XS:QNAME
            validate += chkXsQName(type);
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            // An element may not have its own parent complex type as its type; root elements have
            // no parent and skip this check.
            if ((parentCt != null) && type.equals(parentCt.name)) {
                validate += MispSchemaMessages.getString("MispSchema.14") + LF;
                if ((validate.length() > 0) && (blFirst)) {
                    return validate;
                }
            }
            // The type must then resolve to a built-in type, a complex type in this schema, or a
            // prefixed name whose prefix maps to an imported namespace.
            if (!isValidElementType(type)) {
                validate += MispSchemaMessages.getString("MispSchema.15") + LF;
            }
            if ((validate.length() > 0) && (blFirst)) {
                return validate;
            }
            return validate;
        }
        /**
         * Checked as an NCName, so unlike other names the feature element's name may not carry a
         * prefix; "a:b" is rejected.
         */
        private String validateFeatureTypeElementName(boolean blFirst) {
            String validate = "";
            // 必須
            if (FLG_FEATURETYPE_MUST) {
                if (name.length() <= 0) {
                    validate += MispSchemaMessages.getString("MispSchema.16") + LF;
                }
                if ((validate.length() > 0) && (blFirst)) {
                    return validate;
                }
            }
            // XS:NCNAME
            if ((FLG_FEATURETYPE_MUST) || (name.length() > 0)) {
                validate += chkXsNCName(name);
                if ((validate.length() > 0) && (blFirst)) {
                    return validate;
                }
            }
            return validate;
        }
        private String validateFeatureTypeElementType(boolean blFirst) {
            String validate = "";
            // 必須
            if ((FLG_FEATURETYPE_MUST) || (name.length() > 0)) {
                if (type.length() <= 0) {
                    validate += MispSchemaMessages.getString("MispSchema.17") + LF;
                }
                if ((validate.length() > 0) && (blFirst)) {
                    return validate;
                }
                // XS:QNAME
                validate += chkXsQName(type);
                if ((validate.length() > 0) && (blFirst)) {
                    return validate;
                }
                if (!isValidFeatureElementType(type)) {
                    validate += MispSchemaMessages.getString("MispSchema.18") + LF;
                }
                if ((validate.length() > 0) && (blFirst)) {
                    return validate;
                }
            }
            return validate;
        }
        public int getIndex() { return index; }
        public boolean isFlgRef() { return flgRef; }
        public void setFlgRef(boolean flgRef) { this.flgRef = flgRef; }

        /**
         * For a reference, the name is read from the matching root element; if no root element
         * matches, the result is empty.
         */
        public String getName() {
        	if (flgRef) {
        		MispSchemaElement em = findRefElementByName(name);
        		return (em != null) ? em.getName() : "";
        	}
        	else {
        		return name;
        	}
        }
        public void setName(String name) {
        	if (!flgRef) {
        		this.name = name;
        	}
        }
        public String getNamePrefix() {
        	if (flgRef) {
        		MispSchemaElement em = findRefElementByName(name);
        		return (em != null) ? em.getNamePrefix() : "";
        	}
        	else {
        		return getPrefix(name);
        	}
        }
        public void setNamePrefix(String prefix) {
        	if (!flgRef) {
	        	this.name = setPrefix(name, prefix);
        	}
        }
        public String getType() {
        	if (flgRef) {
        		MispSchemaElement em = findRefElementByName(name);
        		return (em != null) ? em.getType() : "";
        	}
        	else {
        		return type;
        	}
        }
        /**
         * Returns getType, except that the attached-file type constant from Const is replaced by
         * its XSD counterpart.
         */
        public String getXsdType() {
        	String type = this.getType();
        	if ((type != null) && (type.equals(Const.DFS_TYPE_ATTATCHEDFILE))) {
        		type =  Const.XSD_TYPE_ATTATCHEDFILE;
        	}
        	return type;
        }
        public void setType(String type) {
        	if (!flgRef) {
	        	this.type = type;
        	}
        }
        public String getTypePrefix() {
        	if (flgRef) {
        		MispSchemaElement em = findRefElementByName(name);
        		return (em != null) ? em.getTypePrefix() : "";
        	}
        	else {
        		return getPrefix(type);
        	}
        }
        public void setTypePrefix(String prefix) {
        	if (!flgRef) {
        		type = setPrefix(type, prefix);
        	}
        }
        public String getMaxOccurs() {
        	if (flgRef) {
        		MispSchemaElement em = findRefElementByName(name);
        		return (em != null) ? em.getMaxOccurs() : "";
        	}
        	else {
	        	return maxOccurs;
        	}
        }
        /**
         * Parses the bound as an int. "unbounded", any other non-number and an unresolved
         * reference all give -1.
         */
        public int getMaxOccursVal() {
        	if (flgRef) {
        		MispSchemaElement em = findRefElementByName(name);
        		return (em != null) ? em.getMaxOccursVal() : -1;
        	}
        	else {
	        	try {
	        		return Integer.parseInt(maxOccurs);
	        	}
	        	catch(Exception err) {
	        		return -1; // inifinity
	        	}
        	}
        }
        public void setMaxOccurs(String maxOccurs) {
        	if (!flgRef) {
	        	this.maxOccurs = maxOccurs;
        	}
        }
        public String getMinOccurs() {
        	if (flgRef) {
        		MispSchemaElement em = findRefElementByName(name);
        		return (em != null) ? em.getMinOccurs() : "";
        	}
        	else {
        		return minOccurs;
        	}
        }
        /**
         * Uses the same parsing as getMaxOccursVal; a digits-only value too large for an int also
         * makes parseInt throw, which gives -1.
         */
        public int getMinOccursVal() {
        	if (flgRef) {
        		MispSchemaElement em = findRefElementByName(name);
        		return (em != null) ? em.getMinOccursVal() : -1;
        	}
        	else {
	        	try {
	        		return Integer.parseInt(minOccurs);
	        	}
	        	catch(Exception err) {
	        		return -1; // inifinity
	        	}
        	}
        }
        public void setMinOccurs(String minOccurs) {
        	if (!flgRef) {
        		this.minOccurs = minOccurs;
        	}
        }
        /**
         * Follows the reference like the other getters; an unresolved reference reads as false.
         */
        public boolean isIndexedFlg() {
        	if (flgRef) {
        		MispSchemaElement em = findRefElementByName(name);
        		return (em != null) ? em.isIndexedFlg() : false;
        	}
        	else {
        		return indexedFlg;
        	}
        }
        public void setIndexedFlg(boolean indexedFlg) {
        	if (!flgRef) {
                this.indexedFlg = indexedFlg;
        	}
        }
        /**
         * コピー
         */
        public void copyTo(MispSchemaElement em) {
            // Copies the raw fields except indexedFlg, which is read through isIndexedFlg and so
            // takes the referenced element's value when flgRef is set.
            em.flgRef = flgRef;
            em.name = name;
            em.type = type;
            em.maxOccurs = maxOccurs;
            em.minOccurs = minOccurs;
            em.flgRoot = flgRoot;
            em.flgFeature = flgFeature;
            em.indexedFlg = this.isIndexedFlg();
        }
        /**
         * Produces a plain element with every value resolved through the reference; an unresolved
         * reference copies as empty texts and false.
         */
        public void copyToWithoutRef(MispSchemaElement em) {
            em.flgRef = false;
            em.name = new String(getName());
            em.type = new String(getType());
            em.maxOccurs = new String(getMaxOccurs());
            em.minOccurs = new String(getMinOccurs());
            em.flgRoot = flgRoot;
            em.flgFeature = flgFeature;
            em.indexedFlg = this.isIndexedFlg();
        }
        /**
         * 比較
         */
        public boolean equals(Object obj) {
            // Compares the raw name, type, occurrence texts and indexedFlg; the root, feature and
            // reference flags are ignored.
            if (obj == null) return false;
            if (!(obj instanceof MispSchemaElement)) return false;
            MispSchemaElement em = (MispSchemaElement)obj;
            if (!em.name.equals(name)) return false;
            if (!em.type.equals(type)) return false;
            if (!em.maxOccurs.equals(maxOccurs)) return false;
            if (!em.minOccurs.equals(minOccurs)) return false;
            if (em.indexedFlg != indexedFlg) return false;
            return true;
        }
        public String toString() {
            return name + "/" + type;
        }
        /**
         * Looks at the raw type field and returns the complex type it names, or null when the name
         * is built in, imported-other or unknown.
         */
        public MispSchemaComplexType findComplexType() {
            int grp = getElementTypeGrp(type);
            if ((grp == GRP_COMPLEX_INTERNAL) || (grp == GRP_COMPLEX_EXTERNAL)) {
                return MispSchema.this.findComplexTypeByName(type);
            }
            return null;
        }
        public MispSchemaComplexType getParentCt() {
        	return parentCt;
        }
    }

    public int getComplexTypeSize() {
        return complexTypeList.size();
    }
    public Object[] getComplexTypeArray() {
        return complexTypeList.toArray();
    }
    /**
     * Splits the types by whether im is set: flgInternal returns types defined here, and flgExt
     * returns those from imports or includes. With both true, the whole list comes back in order.
     */
    public Object[] getComplexTypeArray(boolean flgInternal, boolean flgExt) {
        List cts = new ArrayList();
        for (int cnt=0; cnt<this.getComplexTypeSize(); cnt++) {
            MispSchemaComplexType ct = getComplexType(cnt);
            if (ct.im == null) {
                if (flgInternal) {
                    cts.add(ct);
                }
            }
            else {
                if (flgExt) {
                    cts.add(ct);
                }
            }
        }
        return cts.toArray();
    }
    public MispSchemaComplexType getComplexType(int index) {
        return (MispSchemaComplexType)complexTypeList.get(index);
    }
    public MispSchemaComplexType addComplexType(MispSchemaImport im) {
        MispSchemaComplexType ct = new MispSchemaComplexType();
        ct.index = complexTypeList.size();
        ct.schema = this;
        // ct.index starts at the list size, so with no external types the new type is appended;
        // otherwise it takes the position of the first external type. For example, [I0, I1, E2]
        // puts the new type at 2 and moves E2 to 3, and renumbering from 2 then fixes both
        // indexes.
        if (im == null) {
            // 内部定義(外部定義の前に追加する)
            for (int cnt=0; cnt<complexTypeList.size(); cnt++) {
                if (((MispSchemaComplexType)complexTypeList.get(cnt)).kind != KIND_INTERNAL) {
                    ct.index = cnt;
                    break;
                }
            }
            complexTypeList.add(ct.index, ct);
        }
        else {
            // 外部定義(一番最後に追加する)
            ct.im = im;
            if (im != null) {
                ct.kind = (im.includeFlg) ? KIND_INCLUDE : KIND_IMPORT;
            }
            // External types go last, so updateComplexTypeIndex leaves every earlier entry
            // unchanged.
            complexTypeList.add(ct);
        }
        updateComplexTypeIndex(ct.index);
        return ct;
    }
    /**
     * Removes by position and renumbers the types after it; an out-of-range index does nothing.
     */
    public void delComplexType(int index) {
        if ((index >= 0) && (index < complexTypeList.size())) {
            complexTypeList.remove(index);
            updateComplexTypeIndex(index);
        }
    }
    private void updateComplexTypeIndex(int start) {
        if (start < 0) {
            start = 0;
        }
        for (int cnt=start; cnt<complexTypeList.size(); cnt++) {
            MispSchemaComplexType ct = (MispSchemaComplexType)complexTypeList.get(cnt);
            ct.index = cnt;
        }
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getImportSize() {
        return importList.size();
    }
    public Object[] getImportArray() {
        return importList.toArray();
    }
    public MispSchemaImport getImport(int index) {
        return (MispSchemaImport)importList.get(index);
    }
    /**
     * Appends the import, so its index equals its new position.
     */
    public MispSchemaImport addImport() {
        MispSchemaImport im = new MispSchemaImport();
        im.index = importList.size();
        importList.add(im);
        return im;
    }
    /**
     * Complex types are matched to the import by identity and removed while walking backwards, so
     * a removal does not shift entries still to be visited. All complex types are then renumbered
     * from 0, because gaps can appear anywhere. The namespace entry for the import's URI is kept.
     */
    public void delImport(int index) {
        if ((index >= 0) && (index < importList.size())) {
            MispSchemaImport im = (MispSchemaImport)importList.get(index);
            // 関連するComplexTypeも削除する
            for (int cnt=complexTypeList.size(); cnt-->0;) {
                MispSchemaComplexType ct = (MispSchemaComplexType)complexTypeList.get(cnt);
                if (ct.im == im) {
                    complexTypeList.remove(cnt);
                }
            }
            updateComplexTypeIndex(0);
            importList.remove(index);
        	updateImportIndex(index);
        }
    }
    private void updateImportIndex(int start) {
        if (start < 0) {
            start = 0;
        }
        for (int cnt=start; cnt<importList.size(); cnt++) {
            MispSchemaImport im = (MispSchemaImport)importList.get(cnt);
            im.index = cnt;
        }
    }

    public int getNamespaceSize() {
        return namespaceList.size();
    }
    public Object[] getNamespaceArray() {
        return namespaceList.toArray();
    }
    public MispSchemaNamespace getNamespace(int index) {
        return (MispSchemaNamespace)namespaceList.get(index);
    }
    public MispSchemaNamespace addNamespace() {
        MispSchemaNamespace ns = new MispSchemaNamespace();
        ns.index = namespaceList.size();
        namespaceList.add(ns);
        return ns;
    }
    /**
     * 未使用のPREFIX名を取得(ns0,ns1)
     */
    public String getAutoPrefix() {
    	// Tries counters 0, 1, 2 and so on, and returns "ns" plus the first counter for which no
    	// declared prefix equals the MispSchema.63 message text followed by that counter. The loop
    	// ends only by returning.
    	for (int cntj=0; ; cntj++) {
            boolean found = false;
            for (int cnti=0; cnti<namespaceList.size(); cnti++) {
                MispSchemaNamespace temp = (MispSchemaNamespace)namespaceList.get(cnti);
                if (temp.getPrefix().equals(MispSchemaMessages.getString("MispSchema.63") + cntj)) {
                	found = true;
                	break;
                }
            }
	        if (!found) {
	        	return "ns" + cntj;
	        }
    	}
    }
    /**
     * The entry is added before its prefix is chosen; while getAutoPrefix runs, its prefix is
     * still empty, so it cannot block any candidate.
     */
    public MispSchemaNamespace addNamespaceAutoPrefix(String uri) {
        MispSchemaNamespace ns = new MispSchemaNamespace();
        ns.index = namespaceList.size();
        namespaceList.add(ns);
        ns.uri = uri;
        ns.prefix = getAutoPrefix();
        return ns;
    }
    /**
     * Qualified names that used the removed prefix no longer resolve to a URI, so lookups by those
     * names stop matching.
     */
    public void delNamespace(int index) {
        if ((index >= 0) && (index < namespaceList.size())) {
            namespaceList.remove(index);
            updateNamespaceIndex(index);
        }
    }
    private void updateNamespaceIndex(int start) {
        if (start < 0) {
            start = 0;
        }
        for (int cnt=start; cnt<namespaceList.size(); cnt++) {
        	MispSchemaNamespace ns = (MispSchemaNamespace)namespaceList.get(cnt);
            ns.index = cnt;
        }
    }

    public String getTargetNamespace() { return targetNamespace; }
    public void setTargetNamespace(String targetNamespace) { this.targetNamespace = targetNamespace; }
    public String getAnnotation() { return annotation; }
    public void setAnnotation(String annotation) { this.annotation = annotation; }

    public int getRootElementSize() {
        return rootElementList.size();
    }
    public Object[] getRootElementArray() {
        return rootElementList.toArray();
    }
    /**
     * Depends on the feature element staying at position 0 of rootElementList.
     */
    public MispSchemaElement getFeatureElement() {
        return getRootElement(0);
    }
    public MispSchemaElement getRootElement(int index) {
        return (MispSchemaElement)rootElementList.get(index);
    }
    /**
     * Root elements have flgRoot set and no parentCt; their validateName then checks duplicates
     * against rootElementList.
     */
    public MispSchemaElement addRootElement() {
        MispSchemaElement rootEm = new MispSchemaElement();
        rootEm.index = rootElementList.size();
        rootEm.flgRoot = true;
        rootEm.parentCt = null;
        rootElementList.add(rootEm);
        return rootEm;
    }

    public int getRootAttributeSize() {
        return rootAttributeList.size();
    }
    public Object[] getRootAttributeArray() {
        return rootAttributeList.toArray();
    }
    public MispSchemaAttribute getRootAttribute(int index) {
        return (MispSchemaAttribute)rootAttributeList.get(index);
    }
    /**
     * Root attributes have flgRoot set and no parentCt; reference-flagged attributes elsewhere
     * resolve against this list.
     */
    public MispSchemaAttribute addRootAttribute() {
        MispSchemaAttribute rootAttr = new MispSchemaAttribute();
        rootAttr.index = rootAttributeList.size();
        rootAttr.flgRoot = true;
        rootAttr.parentCt = null;
        rootAttributeList.add(rootAttr);
        return rootAttr;
    }

    /**
     * 名前空間のチェック
     */
    public boolean existsNamespace(String uri) {
        // True when some declared namespace has exactly this URI, whatever its prefix.
        MispSchemaNamespace ns = findNamespaceByUri(uri);
        if (ns != null) {
            return true;
        }
        else {
            return false;
        }
    }
    /**
     * 名前空間のチェック(Prefix)
     */
    public boolean existsNamespacePrefix(String prefix) {
        MispSchemaNamespace ns = findNamespaceByPrefix(prefix);
        if (ns != null) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * import属性のチェック
     */
    public boolean existsImportNamespace(String uri) {
        MispSchemaImport im = findImportByUri(uri);
        if (im != null) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * import属性のチェック(Prefix)
     */
    public boolean existsImportNamespacePrefix(String prefix) {
        // A prefix counts as imported only when it is declared in namespaceList and some import
        // has the same URI. For example, ns0 mapped to URI u counts only if an import's uri is
        // also u.
        MispSchemaNamespace ns = findNamespaceByPrefix(prefix);
        if (ns != null) {
            MispSchemaImport im = findImportByUri(ns.uri);
            if (im != null) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Accepts every group except UNKNOWN, so built-in, imported-other and complex types are all
     * valid element types.
     */
    public boolean isValidElementType(String typeName) {
        if (getElementTypeGrp(typeName) != GRP_UNKNOWN) {
            return true;
        }
        else {
            return false;
        }
    }
    public boolean isValidFeatureElementType(String typeName) {
        int grp = getElementTypeGrp(typeName);
        if ((grp == GRP_COMPLEX_INTERNAL) || (grp == GRP_COMPLEX_EXTERNAL)) {
            return true;
        }
        else {
            return false;
        }
    }
    public boolean isValidAttributeType(String typeName) {
        if (getAttributeTypeGrp(typeName) != GRP_UNKNOWN) {
            return true;
        }
        else {
            return false;
        }
    }
    /**
     * Built-in names are tried first. Otherwise the name needs a prefix before its colon that maps
     * to an imported namespace, or it is unknown. A name beginning with ":" has index 0 and is
     * treated like an unprefixed one.
     */
    public int getAttributeTypeGrp(String typeName) {
        if (MispSchemaBuiltIn.isBuiltinAttributeType(typeName)) {
            return GRP_BUILTIN;
        }
        int index = typeName.indexOf(":");
        if (index > 0) {
            if (existsImportNamespacePrefix(typeName.substring(0, index))) {
                return GRP_IMPORT_OTHER;
            }
            else {
                return GRP_UNKNOWN;
            }
        }
        else {
            return GRP_UNKNOWN;
        }
    }
    /**
     * The order is: built-in, then a complex type in this schema resolved by namespace and local
     * name, then a prefix mapped to an imported namespace. A prefixed name that matches a complex
     * type reports its complex group even if its prefix is also imported.
     */
    public int getElementTypeGrp(String typeName) {
        if (MispSchemaBuiltIn.isBuiltinElementType(typeName)) {
            return GRP_BUILTIN;
        }
        int index = typeName.indexOf(":");
        MispSchemaComplexType ct = findComplexTypeByName(typeName);
        if (ct != null) {
        	return (ct.kind == KIND_INTERNAL) ? GRP_COMPLEX_INTERNAL : GRP_COMPLEX_EXTERNAL;
        }
        if (index > 0) {
        	if (existsImportNamespacePrefix(typeName.substring(0, index))) {
                return GRP_IMPORT_OTHER;
            }
            else {
                return GRP_UNKNOWN;
            }
        }
        else {
            return GRP_UNKNOWN;
        }
    }

    /**
     * ルート要素より参照検索する
     */
    private MispSchemaElement findRefElementByName(String name) {
        // Resolves the sought name, and each root element's name, to a namespace URI plus a local
        // part, and returns the first root element where both agree. An unprefixed name takes
        // targetNamespace. A prefix missing from namespaceList leaves the URI null, and a null URI
        // never matches.
        String prefix1 = getPrefix(name);
        String local1 = getLocalName(name);
        String url1 = null;
        if (prefix1.length() > 0) {
            MispSchemaNamespace ns1 = findNamespaceByPrefix(prefix1);
            if (ns1 != null) url1 = ns1.getUri();
        }
        else {
            url1 = this.targetNamespace;
        }
        // 一致するものを探す
    	for (int cnt=0; cnt<rootElementList.size(); cnt++) {
    	    MispSchemaElement et = (MispSchemaElement)rootElementList.get(cnt);
	    	String prefix2 = et.getNamePrefix();
	    	String local2 = getLocalName(et.getName());
    		if (local1.equals(local2)) {
    			String url2 = null;
                if (prefix2.length() > 0) {
                    MispSchemaNamespace ns2 = findNamespaceByPrefix(prefix2);
                    if (ns2 != null) url2 = ns2.getUri();
                }
                else {
                    url2 = this.targetNamespace;
                }
    			if ((url1 != null) && (url2 != null)) {
    				if (url1.equals(url2)) {
			        	return et;
    				}
    			}
    		}
    	}
        // Reached on every failed lookup, and the getters run this lookup on each read, so an
        // unresolved reference logs a warning on every read.
        log.warn("findRefElementByName fail:" + name);
    	return null;
    }
    /**
     * ルート属性より参照検索する
     */
    private MispSchemaAttribute findRefAttributeByName(String name) {
        // Uses the same matching as findRefElementByName, applied to rootAttributeList.
        String prefix1 = getPrefix(name);
        String local1 = getLocalName(name);
        String url1 = null;
        if (prefix1.length() > 0) {
            MispSchemaNamespace ns1 = findNamespaceByPrefix(prefix1);
            if (ns1 != null) url1 = ns1.getUri();
        }
        else {
            url1 = this.targetNamespace;
        }
        // 一致するものを探す
    	for (int cnt=0; cnt<rootAttributeList.size(); cnt++) {
    	    MispSchemaAttribute attr = (MispSchemaAttribute)rootAttributeList.get(cnt);
	    	String prefix2 = attr.getNamePrefix();
	    	String local2 = getLocalName(attr.getName());
    		if (local1.equals(local2)) {
    			String url2 = null;
                if (prefix2.length() > 0) {
                    MispSchemaNamespace ns2 = findNamespaceByPrefix(prefix2);
                    if (ns2 != null) url2 = ns2.getUri();
                }
                else {
                    url2 = this.targetNamespace;
                }
    			if ((url1 != null) && (url2 != null)) {
    				if (url1.equals(url2)) {
			        	return attr;
    				}
    			}
    		}
    	}
    	log.warn("findRefAttributeByName fail:" + name);
    	return null;
    }

    /**
     * ComplexType名検索
     */
    public MispSchemaComplexType findComplexTypeByName(String typeName) {
    	// Returns the first match in list order; since internal types are kept first, an internal
    	// type wins over an external one with the same resolved name.
    	Object[] cts = this.findComplexTypesByName(typeName, null);
    	if (cts.length > 0) {
    		return (MispSchemaComplexType)cts[0];
    	}
    	return null;
    }    
    public Object[] findComplexTypesByName(String typeName) {
    	return this.findComplexTypesByName(typeName, null);
    }    
    public Object[] findComplexTypesByName(String typeName, String location) {
    	List rc = new ArrayList();
        // Names are compared as resolved namespace plus local part. For example, if ns0 is mapped
        // to the target namespace URI, then "ns0:Road" matches a type named plain "Road".
        String prefix1 = getPrefix(typeName);
        String local1 = getLocalName(typeName);
        String url1 = null;
        if (prefix1.length() > 0) {
            MispSchemaNamespace ns1 = findNamespaceByPrefix(prefix1);
            if (ns1 != null) url1 = ns1.getUri();
        }
        else {
            url1 = this.targetNamespace;
        }
        // 一致するものを探す
    	for (int cnt=0; cnt<complexTypeList.size(); cnt++) {
    	    MispSchemaComplexType ct = (MispSchemaComplexType)complexTypeList.get(cnt);
    	    // A null location matches every type. Otherwise the location must equal the raw
    	    // filePath field, so types whose filePath is empty match only an empty location, not
    	    // the schema's own path.
    	    if ((location == null) || (location.equals(ct.filePath))) {
		    	String prefix2 = ct.getNamePrefix();
		    	String local2 = getLocalName(ct.getName());
	    		if (local1.equals(local2)) {
	    			String url2 = null;
	                if (prefix2.length() > 0) {
	                    MispSchemaNamespace ns2 = findNamespaceByPrefix(prefix2);
	                    if (ns2 != null) url2 = ns2.getUri();
	                }
	                else {
	                    url2 = this.targetNamespace;
	                }
	    			if ((url1 != null) && (url2 != null)) {
	    				if (url1.equals(url2)) {
				        	rc.add(ct);
	    				}
	    			}
	    		}
    	    }
    	}
    	return rc.toArray();
    }
    
    /**
     * 名前空間検索URI
     */
    public MispSchemaNamespace findNamespaceByUri(String uri) {
        // When a URI is declared under several prefixes, the first entry in list order is
        // returned.
        for (int cnt=0; cnt<namespaceList.size(); cnt++) {
            MispSchemaNamespace ns = (MispSchemaNamespace)namespaceList.get(cnt);
            if (ns.uri.equals(uri)) {
                return ns;
            }
        }
        return null;
    }
    /**
     * 名前空間検索Prefix
     */
    public MispSchemaNamespace findNamespaceByPrefix(String prefix) {
        for (int cnt=0; cnt<namespaceList.size(); cnt++) {
            MispSchemaNamespace ns = (MispSchemaNamespace)namespaceList.get(cnt);
            if (ns.prefix.equals(prefix)) {
                return ns;
            }
        }
        return null;
    }
    
    /**
     * Import属性の検索
     */
    public MispSchemaImport findImportByUri(String uri) {
        // Exact text match on the import URI; the first matching import in list order is returned.
        for (int cnt=0; cnt<importList.size(); cnt++) {
            MispSchemaImport im = (MispSchemaImport)importList.get(cnt);
            if (im.uri.equals(uri)) {
                return im;
            }
        }
        return null;
    }
    public String[] getValidAttributeTypes() {
        return MispSchemaBuiltIn.getBuiltinAttributeTypes();
    }
    /**
     * Offers the built-in types followed by the complex types in list order, leaving out the
     * element's own parent type and the feature element's type. em must belong to a complex type,
     * because its parent's name is read.
     */
    public String[] getValidElementTypes(MispSchemaElement em) {
        String[] builtins = MispSchemaBuiltIn.getBuiltinElementTypes();
        List types = new ArrayList();
        for (int cnt=0; cnt<builtins.length; cnt++) {
            types.add(builtins[cnt]);
        }
        // 自分の型とfeatureTypeは選択させない
        for (int cnt=0; cnt<this.getComplexTypeSize(); cnt++) {
        	MispSchemaComplexType ct = this.getComplexType(cnt);
        	if ((!ct.getName().equals(em.getParentCt().getName())) &&
        		(!ct.getName().equals(this.getFeatureElement().getType()))) {
        		types.add(ct.getName());
        	}
        }
        return (String[])types.toArray(new String[0]);
    }
    public String[] getValidFeatureElementTypes() {
        List types = new ArrayList();
        // Only complex types with no import, that is types defined in this schema, are offered.
        for (int cnt=0; cnt<this.getComplexTypeSize(); cnt++) {
            MispSchemaComplexType ct = this.getComplexType(cnt);
            if (ct.im == null) {
                types.add(ct.getName());
            }
        }
        return (String[])types.toArray(new String[0]);
    }

    /**
     * クローン作成
     */
    public Object clone() {
        // Builds a fresh schema and fills it through copyTo, which clears the constructor's
        // default feature element before copying the lists.
        MispSchema schema = new MispSchema();
        this.copyTo(schema);
        return schema;
    }
    /**
     * コピー
     */
    public Object copyTo(MispSchema schema) {
        // Each target list is cleared before MispSchemaUtil copies the source entries into it, so
        // the target ends up with this schema's entries rather than both sets. The return value is
        // the target itself.
        schema.id = new String(id);
        schema.targetNamespace = new String(targetNamespace);
        schema.annotation = new String(annotation);

        schema.rootElementList.clear();
        MispSchemaUtil.copyMispSchemaList(schema, rootElementList);
        schema.rootAttributeList.clear();
        MispSchemaUtil.copyMispSchemaList(schema, rootAttributeList);
        schema.namespaceList.clear();
        MispSchemaUtil.copyMispSchemaList(schema, namespaceList);
        schema.importList.clear();
        MispSchemaUtil.copyMispSchemaList(schema, importList);
        schema.complexTypeList.clear();
        MispSchemaUtil.copyMispSchemaList(schema, complexTypeList);
        schema.filePath = new String(filePath);
        schema.dfsCharSet = new String(dfsCharSet);

        return schema;
    }
    /**
     * 比較
     */
    public boolean equals(Object obj) {
        // Namespace declarations may appear in any order, while root elements, root attributes,
        // imports and complex types must match in order; filePath and dfsCharSet are not compared.
        if (obj == null) return false;
        if (!(obj instanceof MispSchema)) return false;
        MispSchema schema = (MispSchema)obj;
        if (!schema.id.equals(id)) return false;
        if (!schema.targetNamespace.equals(targetNamespace)) return false;
        if (!schema.annotation.equals(annotation)) return false;
        if (!MispSchemaUtil.equalsList(schema.rootElementList,rootElementList)) return false;
        if (!MispSchemaUtil.equalsList(schema.rootAttributeList,rootAttributeList)) return false;
        if (!MispSchemaUtil.equalsListAnyOrder(schema.namespaceList,namespaceList)) return false;
        if (!MispSchemaUtil.equalsList(schema.importList,importList)) return false;
        if (!MispSchemaUtil.equalsList(schema.complexTypeList,complexTypeList)) return false;
        return true;
    }

    /**
     * モデル必須チェック
     */
    public String validate(boolean blFirst) {
        // Checks run in this order: id, namespaces, imports, target namespace, annotation, root
        // elements, complex types. With blFirst, only the first failing part's messages come back;
        // for example, an empty id hides every later problem.
        String validate = "";
        // id
        validate += validateId(blFirst);
        if ((validate.length() > 0) && (blFirst)) {
            return validate;
        }
        // namespaceList
        validate += this.validateNamespaceList(blFirst);
        if ((validate.length() > 0) && (blFirst)) {
            return validate;
        }
        // importList
        validate += this.validateImportList(blFirst);
        if ((validate.length() > 0) && (blFirst)) {
            return validate;
        }
        // targetNamespace
        validate += validateTargetNamespace(blFirst);
        if ((validate.length() > 0) && (blFirst)) {
            return validate;
        }
        // annotation
        validate += validateAnnotation(blFirst);
        if ((validate.length() > 0) && (blFirst)) {
            return validate;
        }
        // rootElement
        validate += validateRootElementList(blFirst);
        if ((validate.length() > 0) && (blFirst)) {
            return validate;
        }
        // complexType
        validate += validateComplexTypeList(blFirst);
        if ((validate.length() > 0) && (blFirst)) {
            return validate;
        }
        return validate;
    }
    public String validateComplexTypeList(boolean blFirst) {
        String validate = "";
        validate += MispSchemaUtil.validateList(complexTypeList,blFirst);
        return validate;
    }
    public String validateId(boolean blFirst) {
        String validate = "";
        // 必須
        if (id.length() <= 0) {
            validate += MispSchemaMessages.getString("MispSchema.19") + LF;
        }
        if ((validate.length() > 0) && (blFirst)) {
            return validate;
        }
        // XS:anyURI または XS:ID
        if (FLG_ID_ANYURITYPE) {
	        validate += chkXsAnyURI(id);
        }
        else {
	        validate += chkXsID(id);
        }
        if ((validate.length() > 0) && (blFirst)) {
            return validate;
        }
        return validate;
    }
    public String validateImportList(boolean blFirst) {
        String validate = "";
        validate += MispSchemaUtil.validateList(importList,blFirst);
        return validate;
    }
    public String validateNamespaceList(boolean blFirst) {
        String validate = "";
        validate += MispSchemaUtil.validateList(namespaceList,blFirst);
        return validate;
    }
    /**
     * Required and parsed as a URI. It is also the namespace given to every unprefixed name during
     * lookups, so changing it changes which references resolve.
     */
    public String validateTargetNamespace(boolean blFirst) {
        String validate = "";
        // 必須
        if (targetNamespace.length() <= 0) {
            validate += MispSchemaMessages.getString("MispSchema.20") + LF;
        }
        if ((validate.length() > 0) && (blFirst)) {
            return validate;
        }
        // XS:URI
        validate += chkXsAnyURI(targetNamespace);
        if ((validate.length() > 0) && (blFirst)) {
            return validate;
        }
        return validate;
    }
    /**
     * Always returns an empty string, so the annotation never fails validation.
     */
    public String validateAnnotation(boolean blFirst) {
        String validate = "";
        return validate;
    }
    public String validateRootElementList(boolean blFirst) {
        String validate = "";
        validate += MispSchemaUtil.validateList(rootElementList,blFirst);
        return validate;
    }

    /**
     * valueが「XS:Name型」に一致するか
     */
    public static String chkXsName(String val) {
        // Uses Xerces XMLChar: the first character must be a name-start character and the rest
        // must be name characters, and colons are allowed. Each failure returns a single message
        // at the first bad character.
        if (val.length() == 0) {
            return MispSchemaMessages.getString("MispSchema.21") + LF;
        }
        if (!XMLChar.isNameStart(val.charAt(0))) {
            return MispSchemaMessages.getString("MispSchema.22") + LF;
        }
        for (int i=1; i<val.length(); i++) {
            if (!XMLChar.isName(val.charAt(i))) {
                return MispSchemaMessages.getString("MispSchema.23") + LF;
            }
        }
        return "";
    }
    /**
     * valueが「XS:NCName型」に一致するか
     */
    public static String chkXsNCName(String val) {
        // Works like chkXsName but with NCName rules, so any colon is rejected. For example,
        // "road1" passes, "1road" fails on its first character, and "a:b" fails on the colon.
        if (val.length() == 0) {
            return MispSchemaMessages.getString("MispSchema.24") + LF;
        }
        if (!XMLChar.isNCNameStart(val.charAt(0))) {
            return MispSchemaMessages.getString("MispSchema.25") + LF;
        }
        for (int i=1; i<val.length(); i++) {
            if (!XMLChar.isNCName(val.charAt(i))) {
                return MispSchemaMessages.getString("MispSchema.26") + LF;
            }
        }
        return "";
    }
    /**
     * valueが「XS:QName型」に一致するか
     */
    public static String chkXsQName(String val) {
        // Accepts at most one colon, and it may be neither first nor last; a name with no colon
        // has index -1, which passes the position test. For example, "a:b" and "b" pass, while
        // ":b", "a:" and "a:b:c" fail with the colon message.
        int index = val.indexOf(':');
        int lastIndex = val.lastIndexOf(':');
        int length = val.length();
        if (val.length() == 0) {
            return MispSchemaMessages.getString("MispSchema.27") + LF;
        }
        if ((index != 0) && (index != length-1) && (lastIndex == index)) {
	        // ok
        }
        else {
	        return MispSchemaMessages.getString("MispSchema.28") + LF;
        }
        // When there is a prefix, its characters are checked first and start moves past the colon,
        // so the local part is tested from there; in "1a:b" the prefix fails before the local part
        // is looked at.
        int start = 0;
        if (index > 0) {
            if (!XMLChar.isNCNameStart(val.charAt(start))) {
                return MispSchemaMessages.getString("MispSchema.29") + LF;
            }
            for (int i=1; i<index; i++) {
                if (!XMLChar.isNCName(val.charAt(i))) {
                    return MispSchemaMessages.getString("MispSchema.30") + LF;
                }
            }
            start = index + 1;
        }
        if (!XMLChar.isNCNameStart(val.charAt(start))) {
            return MispSchemaMessages.getString("MispSchema.31") + LF;
        }
        for (int i=start+1; i<length; i++) {
            if (!XMLChar.isNCName(val.charAt(i))) {
                return MispSchemaMessages.getString("MispSchema.32") + LF;
            }
        }
        return "";
    }
    /**
     * valueが「XS:ID型」に一致するか
     */
    public static String chkXsID(String val) {
        // Uses the same character test as chkXsNCName, with its own messages.
        if (val.length() == 0) {
            return MispSchemaMessages.getString("MispSchema.33") + LF;
        }
        if (!XMLChar.isNCNameStart(val.charAt(0))) {
            return MispSchemaMessages.getString("MispSchema.34") + LF;
        }
        for (int i=1; i<val.length(); i++) {
            if (!XMLChar.isNCName(val.charAt(i))) {
                return MispSchemaMessages.getString("MispSchema.35") + LF;
            }
        }
        return "";
    }
    /**
     * valueが「XS:URI型」に一致するか
     */
    public static String chkXsAnyURI(String val) {
        // Only the syntax is checked, by parsing with java.net.URI; relative references are
        // accepted, and nothing is fetched.
        try {
            new URI(val);
            return "";
        }
        catch (URISyntaxException err) {
            return MispSchemaMessages.getString("MispSchema.36") + LF;
        }
    }
    /**
     * valueが「正の数字値」に一致するか
     */
    public static String chkNum(String val) {
		// Allows digits only, with no sign or decimal point. The empty string also matches the
		// pattern, so callers check for emptiness first.
		if (!val.matches("[0-9]*")) {
			return MispSchemaMessages.getString("MispSchema.42") + LF;
		}
		return "";
	}


    public String toString() {
        return id;
    }
    
    /**
     * 名前から名前空間プレフィッスを除いた値を取得
     */
    public static String getLocalName(String orgName) {
        // Cuts at the first colon: "a:b" gives "b", and "b" stays "b".
        int index = orgName.indexOf(':');
        if (index >= 0) {
            return orgName.substring(index + 1);
        }
        else {
            return orgName;
        }
    }
    /**
     * Keeps the prefix and colon and replaces the rest: ("a:b", "c") gives "a:c", and ("b", "c")
     * gives "c".
     */
    public static String setLocalName(String orgName, String localName) {
        int index = orgName.indexOf(':');
        String newName;
        if (index >= 0) {
            newName = orgName.substring(0, index + 1) + localName;
        }
        else {
            newName = localName;
        }
        return newName;
    }
    /**
     * 名前から名前空間プレフィックスを取得
     */
    public static String getPrefix(String orgName) {
        // Returns the text before the first colon, so "a:b" gives "a", and an unprefixed "b" gives
        // an empty string.
        int index = orgName.indexOf(':');
        if (index >= 0) {
            return orgName.substring(0, index);
        }
        else {
            return "";
        }
    }
    /**
     * 名前の名前空間プレフィックスを設定
     */
    public static String setPrefix(String orgName, String prefix) {
        // Always produces prefix, colon, local part: ("a:b", "x") gives "x:b", ("b", "x") gives
        // "x:b", and an empty prefix gives ":b".
        int index = orgName.indexOf(':');
        String newName;
        if (index >= 0) {
            newName = prefix + ":" + orgName.substring(index + 1);
        }
        else {
            newName = prefix + ":" + orgName;
        }
        return newName;
    }

    /**
     * Pads to four digits and keeps only the last four, so 7 gives "0007" and 12345 gives "2345".
     */
    private static String indexStr(int index) {
        String temp = "0000" + index;
        temp = temp.substring(temp.length()-4,temp.length());
        return temp;
    }

    public String getFilePath() { return filePath; }
    /**
     * Only converts backslashes to slashes; import locations are left as they were, unlike in
     * setFilePathUpdateReference.
     */
    public void setFilePath(String filePath) { this.filePath = filePath.replaceAll("\\\\","/"); }
    public void setFilePathUpdateReference(String newFilePath) {
    	// 相対パスを絶対パスに変換
    	for (int cnt=0; cnt<importList.size(); cnt++) {
    		MispSchemaImport im = (MispSchemaImport)importList.get(cnt);
    		if ((!im.location.startsWith("http://")) && (!isAbsolutePath(im.location))) {
    			im.location = MispSchema.makeFullPath(this.getBaseDir(), im.location);
    		}
    	}
        // The new path is stored as given, without the backslash conversion that setFilePath
        // applies.
        this.filePath = newFilePath;
    }
    public String getBaseDir() {
    	String baseDir = null;
    	if ((filePath != null) && (filePath.length() > 0)) {
    		// For an http URL, the text before the last slash is kept and a slash is appended. A
    		// local path uses File.getParent instead, which has no trailing separator.
    		if (filePath.startsWith("http://")) {
        		int temp = filePath.lastIndexOf("/");
        		baseDir = filePath.substring(0, temp);
        		if (!baseDir.endsWith("/")) {
        			baseDir = baseDir + "/"; //終端/
        		}
    		}
    		else {
	            File file = new File(filePath);
	            baseDir = file.getParent();
    		}
    	}
    	// A bare file name has no parent, so the current directory "./" is used; the result always
    	// uses forward slashes.
    	if ((baseDir == null) || (baseDir.length() == 0)) {
    		baseDir = "./"; //カレント
    	}
    	baseDir = baseDir.replaceAll("\\\\", "/");
    	return baseDir;
    }
    
    public String getDfsCharSet() { return this.dfsCharSet; }
    public void setDfsCharSet(String dfsCharSet) { this.dfsCharSet = dfsCharSet; }

    /**
     * import属性値からベースディレクトリを除く
     */
    public void adjustImportPath() {
    	// Strips the base directory from import locations that start with it, but only when the
    	// match ends at a path boundary, and then drops any leading slashes. For example, with
    	// base /data, /data/sub/b.xsd becomes sub/b.xsd, while /database/b.xsd is left alone
    	// because the next character is not a slash.
    	String baseDir = this.getBaseDir();
    	for (int cnt=0; cnt<importList.size(); cnt++) {
    		MispSchemaImport im = (MispSchemaImport)importList.get(cnt);
    		if (im.location.startsWith(baseDir)
    				&& (baseDir.endsWith("/") || im.location.startsWith("/", baseDir.length()))) {
	            im.location = im.location.substring(baseDir.length());
	            while (im.location.startsWith("/")) {
	            	im.location = im.location.substring(1);
	            }
    		}
    	}
    }
    /**
     * 絶対パスを含むimport定義があるかどうか
     */
    public boolean hasAbsolutePathImport() {
    	// Returns true as soon as any import location is absolute according to isAbsolutePath;
    	// http URLs do not count, because they start with neither a slash nor a drive letter.
    	for (int cnt=0; cnt<importList.size(); cnt++) {
    		MispSchemaImport im = (MispSchemaImport)importList.get(cnt);
    		if (isAbsolutePath(im.location)) {
    			return true;
    		}
    	}
        return false;
    }
    
    /**
     * Orders internal types by their current index, so their relative order is kept, and puts
     * every internal type ahead of any external one. External types are ordered by the text of
     * their names.
     */
    class MispSchemaComplexTypeComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            int rc = 0;
            if ((o1 instanceof MispSchemaComplexType) && (o2 instanceof MispSchemaComplexType)) {
            	MispSchemaComplexType ct1 = (MispSchemaComplexType)o1;
            	MispSchemaComplexType ct2 = (MispSchemaComplexType)o2;
                if ((ct1.kind == KIND_INTERNAL) && (ct2.kind == KIND_INTERNAL)) {
                    rc = Integer.compare(ct1.index, ct2.index);
                }
                else {
                    // 内部定義を先頭にする
                    if (ct1.kind == KIND_INTERNAL) {
                        rc = -1;
                    }
                    else if (ct2.kind == KIND_INTERNAL) {
                        rc = 1;
                    }
                    else {
                    	rc = ct1.getName().compareTo(ct2.getName());
                    }
                }
            }
            return rc;
        }
    }
    /**
     * Collections.sort is stable, and afterwards every index is rewritten to match the new
     * positions.
     */
    public void sortComplexType() {
        Collections.sort(complexTypeList, new MispSchemaComplexTypeComparator());
        updateComplexTypeIndex(0); //全更新
    }


	/**
	 * After backslashes are turned into slashes, a leading slash or a drive letter followed by
	 * ":/" counts as absolute. For example, "C:\x.xsd" and "/x.xsd" are absolute, while "x.xsd"
	 * and "C:x.xsd" are not.
	 */
	public static boolean isAbsolutePath(String location) {
		location = location.replaceAll("\\\\","/");
		if (((location.startsWith("/")) || (location.matches("^[A-Za-z]:/.*")))) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * 絶対パス作成
	 * @param dir
	 * @param file
	 * @return String
	 */
	public static String makeFullPath(String dir, String file) {
		// Adds a slash only when dir lacks one, and converts backslashes in file but not in dir;
		// ("/data", "sub\b.xsd") gives "/data/sub/b.xsd".
		return dir + ((dir.endsWith("/")) ? "" : "/") + file.replaceAll("\\\\","/");
	}

	
}
