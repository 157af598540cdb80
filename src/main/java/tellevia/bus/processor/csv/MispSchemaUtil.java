/*
 * Static helpers for the schema model and its CSV side. They copy lists of schema parts into a
 * target schema or complex type, compare and validate such lists, and walk the feature element's
 * complex type to write a text dump or to collect MispSchemaXpath entries. One recursive routine
 * does the xpath walk, and a mode constant picks which attributes and elements become entries; the
 * public xpath methods differ only in the root type and mode they pass in. A recursive splitter
 * breaks one CSV line into columns, honouring a quote character that wraps a column. The remaining
 * helpers turn slash-separated xpaths and tag lists into tree text joined with separators from
 * Const, and split such text back.
 */
package tellevia.bus.processor.csv;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import tellevia.bus.processor.csv.MispSchema.MispSchemaAttribute;
import tellevia.bus.processor.csv.MispSchema.MispSchemaComplexType;
import tellevia.bus.processor.csv.MispSchema.MispSchemaElement;
import tellevia.bus.processor.csv.MispSchema.MispSchemaNamespace;

/**
 * Xsd関連ユーティリティクラス
 */
public class MispSchemaUtil {


	/**
	 * MispSchemaListをコピーします。
	 * @param schema コピー先のスキーマ
	 * @param srcLst コピー対象のMispSchemaList
	 */
	public static void copyMispSchemaList(MispSchema schema, List srcLst){

		// Items are copied in list order, each into a new part made by the matching add method on
		// schema, and items of any other class are skipped. A non-internal type looks up its
		// import by index, so the imports it depends on must come earlier in srcLst or already be
		// in schema.
		for(int cnt = 0; cnt < srcLst.size(); cnt ++){

			Object src = srcLst.get(cnt);
			MispSchema.MispSchemaComplexType dstCt;
			if(src instanceof MispSchema.MispSchemaComplexType){

				MispSchema.MispSchemaComplexType srcCt = (MispSchema.MispSchemaComplexType) src;
				// An internal type is added without an import; any other kind is attached to the
				// import at the source's import index in the target schema, which must already
				// exist there.
				if(srcCt.getKind() == MispSchema.KIND_INTERNAL){
					dstCt = schema.addComplexType(null);
				} else{
					dstCt = schema.addComplexType(schema.getImport(srcCt.getIm().getIndex()));
				}
				srcCt.copyTo(dstCt);
			} else if(src instanceof MispSchema.MispSchemaImport){

				((MispSchema.MispSchemaImport) src).copyTo(schema.addImport());
			} else if(src instanceof MispSchema.MispSchemaNamespace){

				((MispSchema.MispSchemaNamespace) src).copyTo(schema.addNamespace());
			} else if(src instanceof MispSchema.MispSchemaElement){

				((MispSchema.MispSchemaElement) src).copyTo(schema.addRootElement());
			} else if(src instanceof MispSchema.MispSchemaAttribute){

				((MispSchema.MispSchemaAttribute) src).copyTo(schema.addRootAttribute());
			}
		}
	}


	/**
	 * MispSchemaComplexTypeListをコピーします。
	 *
	 * @param ct
	 *            コピー先のComplexType
	 * @param srcLst
	 *            コピー対象のMispSchemaComplexTypeList
	 * @param withoutRef
	 *            ref無しか
	 */
	public static void copyMispSchemaComplexTypeList(
			MispSchema.MispSchemaComplexType ct, List srcLst, boolean withoutRef) {

		// Each attribute or element in srcLst is appended to ct in list order, and other items are
		// ignored. For both kinds, withoutRef selects copyToWithoutRef instead of copyTo.
		for (int cnt = 0; cnt < srcLst.size(); cnt++) {

			Object src = srcLst.get(cnt);

			if (src instanceof MispSchema.MispSchemaAttribute) {

				MispSchema.MispSchemaAttribute dst = ct.addAttribute(-1);
				if (withoutRef) {
					((MispSchema.MispSchemaAttribute) src).copyToWithoutRef(dst);
				} else {
					((MispSchema.MispSchemaAttribute) src).copyTo(dst);
				}
			} else if (src instanceof MispSchema.MispSchemaElement) {

				MispSchema.MispSchemaElement dst = ct.addElement(-1);
				if (withoutRef) {
					((MispSchema.MispSchemaElement) src).copyToWithoutRef(dst);
				} else {
					((MispSchema.MispSchemaElement) src).copyTo(dst);
				}
			}
		}
	}


	/**
	 * Listが等しいかを判定します。
	 *
	 * @param lst1
	 *            比較対象のList
	 * @param lst2
	 *            比較対象のList
	 * @return 等しい場合true
	 */
	public static boolean equalsList(List lst1, List lst2) {

		// Two null lists are equal, and a null list never equals a non-null one.
		if (lst1 == null) {
			if (lst2 == null) {
				return true;
			} else {
				return false;
			}
		}
		if (lst2 == null) {
			return false;
		}
		// Equal lists require the same order; [a, b] and [b, a] differ here, unlike
		// equalsListAnyOrder.
		if (lst1.size() != lst2.size()) {
			return false;
		}

		// Elements are compared pair by pair with equals called on the first list's element, and
		// null matches only null.
		for (int cnt = 0; cnt < lst1.size(); cnt++) {
			Object obj1 = lst1.get(cnt);
			Object obj2 = lst2.get(cnt);
			if (obj1 == null) {
				if (obj2 == null) {
					continue;
				} else {
					return false;
				}
			}

			if (obj2 == null) {
				return false;
			}

			if (!obj1.equals(obj2)) {
				return false;
			}
		}
		return true;
	}


	/**
	 * Listが等しいかを判定します。
	 *
	 * @param lst1
	 *            比較対象のList
	 * @param lst2
	 *            比較対象のList
	 * @return 等しい場合true
	 */
	public static boolean equalsListAnyOrder(List lst1, List lst2) {

		// The null handling and the size check are the same as in equalsList.
		if (lst1 == null) {
			if (lst2 == null) {
				return true;
			} else {
				return false;
			}
		}
		if (lst2 == null) {
			return false;
		}
		if (lst1.size() != lst2.size()) {
			return false;
		}

		// Each element of lst1 must match some element of lst2, found by a linear search in which
		// null matches null, so this can take up to size squared equals calls.
		for (int cnti = 0; cnti < lst1.size(); cnti++) {
			Object obj1 = lst1.get(cnti);
			boolean matched = false;
			for (int cntj = 0; cntj < lst2.size(); cntj++) {
				Object obj2 = lst2.get(cntj);
				if ((obj1 == null && obj2 == null) || (obj1 != null && obj1.equals(obj2))) {
					matched = true;
					break;
				}
			}
			if (!matched) {
				return false;
			}
		}

		// This reverse pass checks every element of lst2 against lst1; the sizes are already
		// equal, so bounding the loops by either size gives the same range. Only membership is
		// checked, not how often a value occurs, so [a, a, b] and [a, b, b] give true.
		for (int cnti = 0; cnti < lst1.size(); cnti++) {
			Object obj1 = lst2.get(cnti);
			boolean matched = false;
			for (int cntj = 0; cntj < lst2.size(); cntj++) {
				Object obj2 = lst1.get(cntj);
				if ((obj1 == null && obj2 == null) || (obj1 != null && obj1.equals(obj2))) {
					matched = true;
					break;
				}
			}
			if (!matched) {
				return false;
			}
		}

		return true;
	}


	/**
	 * Listを検証します。
	 *
	 * @param srcList
	 *            MispSchemaList
	 * @param blFirst
	 *            1件目のみリターンするか
	 * @return 検証結果
	 */
	public static String validateList(List srcList, boolean blFirst) {

		// Each item's validate result is appended in list order. A null or empty list gives the
		// empty string, and items of other classes add nothing.
		String validate = "";

		if (srcList != null) {
			for (int cnt = 0; cnt < srcList.size(); cnt++) {
				Object item = srcList.get(cnt);
				if (item instanceof MispSchema.MispSchemaComplexType) {
					validate += ((MispSchema.MispSchemaComplexType) item).validate(blFirst);
				} else if (item instanceof MispSchema.MispSchemaAttribute) {
					validate += ((MispSchema.MispSchemaAttribute) item).validate(blFirst);
				} else if (item instanceof MispSchema.MispSchemaElement) {
					validate += ((MispSchema.MispSchemaElement) item).validate(blFirst);
				} else if (item instanceof MispSchema.MispSchemaImport) {
					validate += ((MispSchema.MispSchemaImport) item).validate(blFirst);
				} else if (item instanceof MispSchema.MispSchemaNamespace) {
					validate += ((MispSchema.MispSchemaNamespace) item).validate(blFirst);
				}

				// With blFirst the method stops at the first item whose message makes the
				// accumulated text non-empty, so the result holds just that message.
				if (validate.length() > 0 && blFirst) {
					return validate;
				}
			}
		}
		return validate;
	}

	/**
	 * Writes a text description of the schema's feature element: CRLF-ended name and type lines,
	 * then an extension base followed by a blank line when one is present, then one line per
	 * attribute and leaf element, each path starting at the feature name. An IOException from the
	 * writer is rethrown as UncheckedIOException.
	 */
	public static void dumpFeatureType(MispSchema schema, OutputStreamWriter out, String separator){

		try{
			MispSchemaElement ft = schema.getFeatureElement();
			MispSchemaComplexType ct = schema.findComplexTypeByName(ft.getType());

			if(ct == null){
				// This message has no line ending, and nothing else is written in this case.
				out.write("FeatureType not found");
			} else{

				out.write("Name" + separator + ft.name + "\r\n");
				out.write("Type" + separator + ft.type + "\r\n");
				if(ct.getExtension().length() > 0){
					out.write("ExtensionBase" + separator + ct.getExtension() + "\r\n\r\n");
				}

				dumpComplexType(schema, ct, out, true, separator, ft.name);
			}
		} catch(IOException e){
			throw new UncheckedIOException(e);
		}
	}

	private static void dumpComplexType(MispSchema schema, MispSchemaComplexType ct, OutputStreamWriter out, boolean flgExt, String separator, String prefix) throws IOException{

		for(int cnt = 0; cnt < ct.getAttributeSize(); cnt ++){
			MispSchemaAttribute attr = ct.getAttribute(cnt);
			out.write(prefix + "/@" + attr.getName() + separator + attr.getType() + "\r\n");
		}

		for(int cnt = 0; cnt < ct.getElementSize(); cnt ++){
			MispSchemaElement em = ct.getElement(cnt);
			switch(schema.getElementTypeGrp(em.getType())){
				// A complex type with a found child type is expanded recursively and breaks out;
				// with flgExt false or no child type it falls through to default and prints the
				// element as a plain line.
				case MispSchema.GRP_COMPLEX_INTERNAL:
				case MispSchema.GRP_COMPLEX_EXTERNAL:
					// 子の型が見つかれば展開し、見つからなければそのまま出力する
					if(flgExt){
						MispSchemaComplexType childEt = schema.findComplexTypeByName(em.getType());
						if(childEt != null){
							// The child's path becomes the new prefix, so each level of nesting
							// shows as an extra path step.
							dumpComplexType(schema, childEt, out, flgExt, separator, prefix + "/" + em.getName());
							break;
						}
					}
				default:
					out.write(prefix + "/" + em.getName() + separator + em.getType() + "\r\n");
					break;
			}
		}
	}


	/**
	 * FeaturePropertyのxpathオブジェクトです。
	 */
	public static class MispSchemaXpath {

		/** xpath. */
		private String xpath;
		/** attribute */
		private boolean blAttr;
		/**
		 * Nesting depth of the entry: 0 for members of the root type, and one more for each
		 * complex element the walk has descended into.
		 */
		private int level;
		/**
		 * The MispSchemaAttribute or MispSchemaElement the entry was built from.
		 */
		private Object ref;
		
		public boolean isBlAttr() {
			return blAttr;
		}
		
		public void setBlAttr(boolean blAttr) {
			this.blAttr = blAttr;
		}
		
		public int getLevel() {
			return level;
		}
		
		public void setLevel(int level) {
			this.level = level;
		}
		
		public Object getRef() {
			return ref;
		}
		
		public void setRef(Object ref) {
			this.ref = ref;
		}
		
		public String getXpath() {
			return xpath;
		}
		public void setXpath(String xpath) {
			this.xpath = xpath;
		}

	}

	/**
	 * xpathList を取得します。
	 * @return
	 */
	public static List getXPathList(MispSchema schema, String ns) {

		// Lists every attribute and non-complex element reachable from the feature element's type,
		// in depth-first order, and returns an empty list when that type is not found in the
		// schema.
		List xpathList = new ArrayList();
		MispSchemaElement ft = schema.getFeatureElement();
		MispSchemaComplexType ct = schema.findComplexTypeByName(ft.getType());

		if(ct != null){
			getXPathList(schema, ct, xpathList, true, "", ns,0,TYPE_ALL);
		}
		return xpathList;

	}

	/**
	 * Walks ct itself instead of the feature element's type. Its prefix argument fills the ns
	 * parameter, so it qualifies unprefixed names and is not used as a path prefix.
	 */
	public static List getXPathList(MispSchemaComplexType ct, String prefix) {

		MispSchema schema = ct.getSchema();
		List xpathList = new ArrayList();
		getXPathList(schema, ct, xpathList, true, "", prefix,0,TYPE_ALL);
		return xpathList;

	}


	public static List getDeleteNullXpathList(MispSchema schema, String prefix) {

		// Collects entries for elements that may be absent or may repeat (maxOccurs other than 1,
		// or minOccurs 0), including complex ones; attributes are not listed.
		List xpathList = new ArrayList();
		MispSchemaElement ft = schema.getFeatureElement();
		MispSchemaComplexType ct = schema.findComplexTypeByName(ft.getType());

		if(ct != null){
			getXPathList(schema, ct, xpathList, true, "", prefix,0,TYPE_DELNULL);
		}
		return xpathList;

	}
	
	public static List getAttatchFileXpathList(MispSchema schema, String prefix){
		
		// Collects entries only for simple-typed elements whose type equals
		// Const.DFS_TYPE_ATTATCHEDFILE, searching through all complex children to find them.
		List xpathList = new ArrayList();
		MispSchemaElement ft = schema.getFeatureElement();
		MispSchemaComplexType ct = schema.findComplexTypeByName(ft.getType());

		if(ct != null){
			getXPathList(schema, ct, xpathList, true, "", prefix,0,TYPE_ATTATCHFILE);
		}
		return xpathList;
		
	}
	/**
	 * Mode values for the recursive getXPathList: 0 lists everything, 1 lists elements that may be
	 * absent or repeat, and 2 lists attached-file elements.
	 */
	private static int TYPE_ALL=0;
	private static int TYPE_DELNULL=1;
	private static int TYPE_ATTATCHFILE=2;
	

	/**
	 * Depth-first walk that appends MispSchemaXpath entries to xpathList. prefix is the path so
	 * far and ends in '/' below the root, and level is the current depth. When ns is non-empty,
	 * names without their own prefix get ns + ':'; for example, ns 'x' with an element addr
	 * holding a leaf city gives 'x:addr/x:city' at level 1.
	 */
	private static void getXPathList(MispSchema schema, MispSchemaComplexType ct, List xpathList, boolean flgExt, String prefix, String ns,int level, int type){

		
		// Attributes are listed only in TYPE_ALL mode, before the elements, as prefix + '@' +
		// name.
		if(type==TYPE_ALL){
			for(int cnt = 0; cnt < ct.getAttributeSize(); cnt ++){
				MispSchemaAttribute attr = ct.getAttribute(cnt);
				MispSchemaXpath xpath = new MispSchemaXpath();
				if(ns != null && ns.length() > 0 && attr.getNamePrefix().length() == 0){
					xpath.xpath = prefix + "@" + ns + ":" + attr.getName();
				}else{
					xpath.xpath = prefix + "@" + attr.getName();
				}
				xpath.blAttr = true;
				xpath.level = level;
				xpath.ref = attr;
				xpathList.add(xpath);
			}
		}
		
		for(int cnt = 0; cnt < ct.getElementSize(); cnt ++){

			MispSchemaElement em = ct.getElement(cnt);
			String emName;
			if(ns != null && ns.length() > 0 && em.getNamePrefix().length() == 0){
				emName = prefix + ns + ":" + em.getName();
			}else{
				emName = prefix + em.getName();
			}
			

			
			switch(schema.getElementTypeGrp(em.getType())){
				case MispSchema.GRP_COMPLEX_INTERNAL:
				case MispSchema.GRP_COMPLEX_EXTERNAL:
					boolean delNullAdd = false;
					// In TYPE_DELNULL mode an optional or repeating complex element gets its own
					// entry and its children are not visited, so that entry stands for the whole
					// subtree. A required single complex element is descended into instead.
					if(type==TYPE_DELNULL && (em.getMaxOccursVal() != 1 || em.getMinOccursVal() == 0)){
						MispSchemaXpath xpath = new MispSchemaXpath();
						xpath.xpath = emName;
						xpath.blAttr = false;
						xpath.level = level;
						xpath.ref = em;

						xpathList.add(xpath);
						delNullAdd=true;
					}
					
					// The child walk runs only when flgExt is set, which every shown caller passes
					// as true, and only when the child type is found. In TYPE_ALL a complex
					// element gets no entry of its own.
					if((type==TYPE_ALL || type==TYPE_ATTATCHFILE || (type==TYPE_DELNULL && !delNullAdd)) && flgExt){
						MispSchemaComplexType childEt = schema.findComplexTypeByName(em.getType());
						if(childEt != null){
							getXPathList(schema, childEt, xpathList, flgExt, emName + "/", ns,level +1,type);
						}
					}
					break;
				default:
					boolean add=false;
					// A simple-typed element is kept in TYPE_DELNULL when it is optional or
					// repeating, always in TYPE_ALL, and in TYPE_ATTATCHFILE when its type matches
					// the attached-file type.
					if(type==TYPE_DELNULL){
						add = em.getMaxOccursVal() != 1 || em.getMinOccursVal() == 0;	
					}else if(type==TYPE_ALL){
						add=true;
					}else if(type==TYPE_ATTATCHFILE){
						add = em.getType().equals(Const.DFS_TYPE_ATTATCHEDFILE);
					}
					
					if(add){
						MispSchemaXpath xpath = new MispSchemaXpath();
						xpath.xpath = emName;
						xpath.blAttr = false;
						xpath.level = level;
						xpath.ref = em;

						xpathList.add(xpath);
					}
					break;
				}
			}
		}

	/**
	 * MispSchemaCxListをコピーします。
	 * @param csvx コピー先のCxスキーマ
	 * @param srcLst MispSchemaCxList
	 */
	public static void copyMispSchemaCsvxList(MispSchemaCx csvx, List srcLst){

		// Only MispSchemaCxColumn items are copied, each appended as a new column of csvx; other
		// items are skipped.
		for(int cnt = 0; cnt < srcLst.size(); cnt ++){

			Object src = srcLst.get(cnt);

			if(src instanceof MispSchemaCx.MispSchemaCxColumn){

				((MispSchemaCx.MispSchemaCxColumn) src).copyTo(csvx.addCxColumn(-1));
			}
		}
	}


	/**
	 * CsvLineを分割します。
	 *
	 */
	public static String[] getColumns(String line, char separator,
			char parenthesis) {

		// Returns the columns with outer quotes removed, or null when splitting throws any
		// exception, such as for a null line. With ',' and '"', the line "a,b",c gives the columns
		// a,b and c; the line a, gives a and an empty column; and an empty line gives one empty
		// column.
		try {
			StringBuffer buffer = new StringBuffer(line);
			List columnList = new ArrayList();

			splitLine(buffer, separator, parenthesis, 0, columnList);
			return (String[]) columnList.toArray(new String[0]);
		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
	}

	/**
	 * CsvLineの任意の区切り文字を取得します。
	 *
	 * @param buffer
	 * @param parenthesis
	 * @param startOffset
	 * @param curOffset
	 * @return
	 */
	private static int csvLineIndexOf(StringBuffer buffer, char separator,
			char parenthesis, int startOffset, int curOffset) {

		// Finds the separator that ends the column starting at startOffset, searching from
		// curOffset. A column that starts with the quote ends only at a separator placed right
		// after a quote, and any other separator is skipped by recursing one position further. For
		// "a,b",c the comma at 2 follows 'a' and is skipped, while the comma at 5 follows a quote
		// and is returned.
		String str = String.valueOf(separator);

		// 区切り文字を探す
		int curPos = buffer.indexOf(str, curOffset);

		if (curPos == -1) {
			// 見つからなければ終わり
			return -1;
		}

		// startOffset lies within the buffer here, because a separator was found at or after it.
		if (buffer.charAt(startOffset) != parenthesis) {
			// startが囲い文字で無い場合は見つかった場所の区切り文字
			return curPos;
		} else if (buffer.charAt(startOffset) == parenthesis && curPos > 0
				&& buffer.charAt(curPos - 1) == parenthesis) {
			// 囲い文字でstartが囲い文字の場合は手前が囲い文字の場合の区切り文字
			return curPos;
		}

		// 囲い文字の内側なので次の区切り文字を再帰で探す
		return csvLineIndexOf(buffer, separator, parenthesis, startOffset,
				curPos + 1);
	}

	/**
	 * csv分割（再帰）
	 *
	 * @param buffer
	 * @param columnList
	 * @param parenthesis
	 * @param offset
	 */
	private static void splitLine(StringBuffer buffer, char separator,
			char parenthesis, int offset, List columnList) {

		// Each call adds one column and then recurses from the character after its separator, so
		// recursion depth grows with the number of columns.
		int curPos = csvLineIndexOf(buffer, separator, parenthesis, offset,
				offset);

		if (curPos == -1) {
			// 最後か一個しかない

			// 残りカラム追加
			String data = buffer.substring(offset, buffer.length());
			// A trailing column loses one outer quote on each side; as in the middle columns, a
			// lone quote character gives an empty column.
			if (data.length() > 0 && data.charAt(0) == parenthesis
					&& data.charAt(data.length() - 1) == parenthesis) {
				columnList.add(data.length() > 1 ? data.substring(1, data.length() - 1) : "");
			} else {
				columnList.add(data);
			}
			// 再帰しないのでこれでおしまい
			return;
		}

		// offsetが区切り文字の位置と一緒だと空のカラム判定
		if (offset < curPos) {
			// A column is unquoted only when it both starts and ends with the quote, and any
			// quotes inside it are kept as they are.
			String data = buffer.substring(offset, curPos);

			if (data.length() > 0 && data.charAt(0) == parenthesis
					&& data.charAt(data.length() - 1) == parenthesis) {
				if (data.length() > 1) {
					columnList.add(data.substring(1, data.length() - 1));
				} else {
					columnList.add("");
				}
			} else {
				columnList.add(data);
			}
		} else {
			columnList.add("");
		}
		// 次のカラム
		splitLine(buffer, separator, parenthesis, curPos + 1, columnList);
	}

	/**
	 * Xpathを分解したテキストを取得します。
	 *
	 * @param schema
	 *            スキーマ
	 * @param xpath
	 *            Xpath
	 * @return Xpathを分解したテキスト
	 */
	public static String convertXpathToTagTreeText(MispSchema schema,
			String xpath) {

		// Each slash-separated step becomes uri + INTERNAL_NAMESPACE_SEP + local name, and the
		// steps are joined by INTERNAL_TAG_SEP. The uri is that of the namespace found for the
		// text before the first colon. With no colon, a colon at position 0, or an unknown prefix,
		// the schema's target namespace is used instead. For example, 'p:Road/name' gives p's uri,
		// the namespace separator and Road, then the tag separator, then the target namespace, the
		// namespace separator and name.
		String val = "";
		// スラッシュでタグリストに分解
		String[] temp = xpath.split("/");
		MispSchemaNamespace ns;
		String localName;
		for (int cnt = 0; cnt < temp.length; cnt++) {
			// コロンを探す
			int index = temp[cnt].indexOf(":");
			ns = null;
			localName = temp[cnt];

			if (index > 0) {
				ns = schema.findNamespaceByPrefix(temp[cnt]
						.substring(0, index));
				localName = temp[cnt].substring(index + 1);
			}
			String uri = (ns == null ? schema.getTargetNamespace() : ns.getUri());

			if (val.length() > 0) {
				val += Const.INTERNAL_TAG_SEP;
			}
			val += uri + Const.INTERNAL_NAMESPACE_SEP + localName;
		}
		return val;
	}

	/**
	 * 名前空間URIとローカル名からTagTreeTextを生成します。
	 * @param uri
	 * @param localName
	 * @return
	 */
	public static String makeTagTreeText(String uri, String localName) {
		// Builds the same form that convertXpathToTagTreeText makes for each step.
		return uri + Const.INTERNAL_NAMESPACE_SEP + localName;
	}

	/**
	 * タグリストからTreeTextを生成します。
	 *
	 * @param lstName
	 *            タグリスト(List)
	 * @return TreeText
	 */
	public static String makeTagTreeText(List lstName) {

		// Joins the list's items in order with INTERNAL_TAG_SEP. An empty list gives the empty
		// string, and a null item appears as the text null.
		String fullName = "";

		for (int cnt = 0; cnt < lstName.size(); cnt++) {
			if (cnt > 0) {
				fullName += Const.INTERNAL_TAG_SEP;
			}
			fullName += lstName.get(cnt);
		}
		return fullName;
	}


	/**
	 * タグリストからTreeTextを生成します。
	 *
	 * @param lstName
	 *            タグリスト(String[])
	 * @param maxIndex
	 *            最大インデックス
	 * @return TreeText
	 */
	public static String makeTagTreeText(String[] lstName, int maxIndex) {

		String fullName = "";

		// Joins items 0 through maxIndex inclusive, capped at the array length. For ['a','b','c']
		// and maxIndex 1 the result is a, the separator, then b; a negative maxIndex gives the
		// empty string.
		for (int cnt = 0; cnt < lstName.length && cnt <= maxIndex; cnt++) {
			if (cnt > 0) {
				fullName += Const.INTERNAL_TAG_SEP;
			}
			fullName += lstName[cnt];
		}
		return fullName;
	}


	/**
	 * 指定されたTreeTextからグループリストを作成します。
	 *
	 * @param treeText
	 * @return String[]
	 */
	public static String[] makeTagTreeList(String treeText) {

		String[] tagList;

		// split reads INTERNAL_TAG_SEP as a regular expression. The split runs only when the
		// separator occurs after position 0, so text with no separator, or with one only at its
		// start, comes back whole as a single item.
		if (treeText.indexOf(Const.INTERNAL_TAG_SEP) > 0) {
			tagList = treeText.split(Const.INTERNAL_TAG_SEP);
		} else {
			tagList = new String[1];
			tagList[0] = treeText;
		}
		return tagList;
	}
}
