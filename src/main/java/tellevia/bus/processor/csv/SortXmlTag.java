/*
 * Re-emits an XML stream through a SAX filter that forwards every event unchanged, except those
 * inside the direct children of each element matching the target namespace and name. Those events
 * are buffered and replayed grouped by tag path. transform wires the parser from getXMLReader, the
 * filter and the serializer from getSerializer, then parses once. The filter's startElement,
 * characters and endElement share currTagLevel, the current path list, the buffered SortTagElement
 * list and a per-path attribute map. When a direct child of the target closes, handleTagEnd writes
 * its buffer through the recursive outputElement, so repeated elements with the same path merge
 * into one, in order of first appearance.
 */
package tellevia.bus.processor.csv;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLFilter;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * 指定したタグ名称の並べ替えを実施する。<br>
 * 文字列で比較した時、同値の場合は出現順を保つ。
 */
public class SortXmlTag {
    /** 対象とするタグのNamespace */
    private String targetNameSpace = "";
    /** 対象とするタグの名称 */
    private String targetTagName = "";
    /** 変換後のタグ名称 */
    private String convertTagName = "";

    /**
     * 処理実行指示
     * @param targetNamespace 対象とするタグのNamespace
     * @param targetTagName 対象とするタグの名称
     * @param convertTagName 変換後のタグ名称
     */
    public SortXmlTag(
        String targetNamespace,
        String targetTagName,
        String convertTagName) {
        // A null namespace or tag name makes startElement throw NullPointerException during
        // parsing, which transform reports as false; an empty string matches any namespace or any
        // name.
        this.targetNameSpace  = targetNamespace;
        this.targetTagName    = targetTagName;
        this.convertTagName   = convertTagName;
    }

    /**
     * 並べ替え実施
     * @param in 入力ストリーム
     * @param out 出力ストリーム
     * @return ture:成功した場合、false:異常があった場合
     */
    public boolean transform(InputStream in, OutputStream out) {
        // rc stays true unless building the parser or parsing throws; any exception is printed and
        // turned into false rather than rethrown.
        boolean rc = true;
        try {
            ContentHandler contentHandler = getSerializer(out);

            XMLReader parser = getXMLReader();
            // The filter reads events from parser and takes its matching rules and convertTagName
            // from this instance, passing the result on to the serializer.
            XMLFilter filter = new SortXmlTagFilterImpl(this, parser);
            filter.setContentHandler(contentHandler);

            filter.parse(new InputSource(in));
        } catch (Exception e) {
        	e.printStackTrace();
            rc = false;
            // The streams are closed here only on failure; after a successful parse this method
            // leaves them to the caller.
            try {
                in.close();
                out.flush();
                out.close();
            } catch (IOException e1) {
            	e1.printStackTrace();
            }
        }
        return rc;
    }

    /**
     * タグの属性項目の名称
     */
    protected static class SortTagAttribute {
        /** 属性名 */
        String name;
        /** 属性値 */
        String value;
    }

    /**
     * タグとその配下にあるタグの情報
     */
    protected static class SortTagElement implements Comparator {
        /**
         * outputElement moves an element from NOT_OUTPUTED to OUTPUTING on entry and to OUTPUTED
         * on return, and writes only NOT_OUTPUTED elements, so each buffered element is written at
         * most once even though recursion can reach it from several paths.
         */
        static int STS_NOT_OUTPUTED = 0;
        static int STS_OUTPUTING = 1;
        static int STS_OUTPUTED = 2;
        /** タグの完全な木構造をXPathの表記とした時の文字列 */
        String tagText;
        /** このタグの階層 */
        long level;
        /** 並べ替え前の出現順 */
        long index;
        /** 出力するデータのバッファ (xmlへの変換前のデータ) */
        StringBuffer buf;
        /** 出力のステータス */
        int sts;

        /**
         * タグの情報を格納するクラスのコンストラクタ
         * @param tagText タグの階層構造のテキスト
         * @param level   このタグの階層
         * @param index   並べ替え前の出現順
         * @param buf     出力するデータのバッファ (xmlへの変換前のデータ)
         */
        SortTagElement(
            String tagText,
            long level,
            long index,
            StringBuffer buf) {
            this.tagText = tagText;
            this.level = level;
            this.index = index;
            this.buf = buf;
            // Every element starts unwritten so the first outputElement call that reaches it will
            // write it.
            this.sts = STS_NOT_OUTPUTED;
        }

        /**
         * デフォルト・コンストラクタ
         */
        public SortTagElement() {
        }

        /**
         * 並べ替え実施時のチェックメソッド。
         * <li>タグの名称を文字列比較して、同一のものの出現順をインデックスで比較する。</li>
         * {@inheritDoc}
         */
        public int compare(Object arg0, Object arg1) {
            // If either argument is not a SortTagElement, including null, the result stays 0.
            int rc = 0;
            if ((arg0 instanceof SortTagElement)
                && (arg0 != null)
                && (arg1 instanceof SortTagElement)
                && (arg1 != null)) {
                SortTagElement element0 = (SortTagElement) arg0;
                SortTagElement element1 = (SortTagElement) arg1;
                // Paths are compared as plain strings first, so order follows character codes of
                // the whole path text.
                rc = element0.tagText.compareTo(element1.tagText);
                // Equal paths fall back to appearance index to keep document order, e.g. two
                // entries at the same path with index 5 and index 2 compare as 1.
                if (rc == 0) {
                    if (element0.index > element1.index) {
                        rc = 1;
                    } else if (element0.index < element1.index) {
                        rc = -1;
                    }
                }
            }
            return rc;
        }
    }

    /**
     * SAX パーサが使用するフィルタのクラス
     */
    static class SortXmlTagFilterImpl extends XMLFilterImpl {
        /** 並べ替え指示 */
        final SortXmlTag tag;
        /** 現在、処理中の項目の出現順 */
        private int currTagIndex;
        /** 現在、処理中のツリーの階層 */
        private int currTagLevel;
        /** XPath本来の表記ではないが、完全なタグのツリーを示す文字列 */
        private List currTagTree;
        /** 現在、処理中のタグとタグ配下のデータ */
        private List currTagDataList;
        /** 現在、処理中のタグの属性の一覧 */
        private Map currTagAttrList;
        /** 現在、処理中のタグの配下のテキストの数 */
        private int currCharNum;
        /**
         * コンストラクタ
         * @param tag 並べ替え指示
         */
        public SortXmlTagFilterImpl(SortXmlTag tag, XMLReader parser) {
            // Level -1 means no target element is open, so every event is forwarded unchanged.
            super(parser);
            this.tag = tag;
            this.currTagIndex = 0;
            this.currTagLevel = -1;
            this.currTagTree = new ArrayList();
            this.currTagDataList = new ArrayList();
            this.currTagAttrList = new HashMap();
            this.currCharNum = 0;
        }
        /** {@inheritDoc} */
        public void startElement(
            String namespaceURI,
            String localName,
            String qName,
            Attributes atts)
            throws SAXException {
            ContentHandler handler = getContentHandler();
            if (handler == null) {
                return;
            }
            if (this.currTagLevel >= 0) { // 対象となったタグ配下のタグやデータの出力準備期間
                // At level 0 a direct child of the target is starting, so the index, path,
                // buffered entries and attributes are reset and nothing from the previous child
                // mixes in.
                if (currTagLevel == 0) {
                    this.currTagIndex = 0;
                    this.currTagTree.clear();
                    this.currTagDataList.clear();
                    this.currTagAttrList.clear();
                }
                this.currTagTree.add(
                    MispSchemaUtil.makeTagTreeText(namespaceURI, localName));
                // 開始タグが出現しテキストが出現していないので、出力は終了タグの後となる
                String currTagTreeText =
                    MispSchemaUtil.makeTagTreeText(this.currTagTree);
                AttributesImpl newAtts = null;
                // Attributes are kept per path, not per occurrence: for <a x="1"/><a x="2" y="3"/>
                // at the same path, x stays "1" and y="3" is added, because only names not yet
                // present are added.
                if (this.currTagAttrList.get(currTagTreeText) == null) {
                    newAtts = new AttributesImpl();
                    this.currTagAttrList.put(currTagTreeText, newAtts);
                } else {
                    newAtts = (AttributesImpl) this.currTagAttrList.get(currTagTreeText);
                }
                // 属性に出現したものを設定
                for (int cnt = 0; cnt < atts.getLength(); cnt++) {
                    int index =
                        newAtts.getIndex(atts.getURI(cnt), atts.getLocalName(cnt));
                    if (index < 0) {
                        newAtts.addAttribute(
                            atts.getURI(cnt),
                            atts.getLocalName(cnt),
                            atts.getQName(cnt),
                            atts.getType(cnt),
                            atts.getValue(cnt));
                    }
                }
                // Reset so endElement can tell whether any text arrived since the most recent
                // start tag.
                this.currCharNum = 0;
                // After this increment the level is 1 for a direct child of the target, 2 for a
                // grandchild, and so on.
                this.currTagLevel++;
            } else {
                // 対象となったタグを検出するまでのタグ出力期間 level = -1
                if (((tag.targetNameSpace.equals("") ||
                		namespaceURI.equals(tag.targetNameSpace))) &&
                	((tag.targetTagName.equals("") ||
                	    localName.equals(tag.targetTagName)))) {
                    // The matching element itself is forwarded at once and only its children are
                    // buffered; an empty target field acts as a wildcard for that part.
                    this.currTagLevel = 0;
                }
                handler.startElement(namespaceURI, localName, qName, atts);

            }
        }
        /** {@inheritDoc} */
        public void characters(char[] ch, int start, int length)
            throws SAXException {
            ContentHandler handler = getContentHandler();
            if (handler == null) {
                return;
            }
            // The index advances on every text event, forwarded ones included, and is reset at
            // each direct child of the target, so it records appearance order within one child.
            this.currTagIndex++;
            // Text directly inside the target (level 0) or outside any target (level -1) goes
            // straight to the handler; deeper text is buffered with its path and level.
            if (currTagLevel > 0) {
                StringBuffer buf = new StringBuffer();
                buf.append(ch, start, length);
                String currTagTreeText =
                    MispSchemaUtil.makeTagTreeText(currTagTree);
                this.currTagDataList.add(
                    new SortTagElement(
                        currTagTreeText,
                        this.currTagLevel,
                        this.currTagIndex,
                        buf));
                this.currCharNum++;
            } else {
                handler.characters(ch, start, length);
            }
        }
        /** {@inheritDoc} */
        public void endElement(
            String namespaceURI, String localName, String qName)
            throws SAXException {
            ContentHandler handler = getContentHandler();
            if (handler == null) {
                return;
            }
            if (this.currTagLevel > 0) {
            	// テキストが出現していないので、開始タグを一覧に持たなければならない。
            	if (this.currCharNum == 0) {
            		String currTagTreeText =
            			MispSchemaUtil.makeTagTreeText(currTagTree);
            		StringBuffer buf = new StringBuffer();
            		this.currTagDataList.add(new SortTagElement(currTagTreeText,
            				this.currTagLevel,
            				this.currTagIndex,
            				buf));
            	}

                if (currTagTree.size() > 0) {
                    currTagTree.remove(currTagTree.size() - 1);
                }
            }
            // Level 1 here means a direct child of the target is closing, so its whole buffered
            // subtree is written now, before the level drops to 0.
            if (this.currTagLevel == 1) { // ここでレベルを判断
                handleTagEnd(handler);
            }
            if (this.currTagLevel >= 0) {
                this.currTagLevel--;
            }
            // End tags are forwarded only once the level is below 0, which holds for the target's
            // own end tag and for elements outside any target; buffered elements get their end
            // tags from outputElement.
            if (currTagLevel < 0) {
                handler.endElement(namespaceURI, localName, qName);
            }
        }

        /**
         * タグのブロック出力
         * @param handler 出力時のハンドラ
         */
        private void handleTagEnd(ContentHandler handler) throws SAXException {
            // Writing starts at path level 0, the direct child, because the target's start tag was
            // already forwarded; entries are visited in buffer order and those already written by
            // recursion are skipped by their status.
            int currOutputLevel = 0;

            // ルートは出力済なので、その下に出力しているタグを出力する
            for (int currOutputIndex = 0; currOutputIndex < currTagDataList.size(); currOutputIndex++) {
                SortTagElement element = (SortTagElement)currTagDataList.get(currOutputIndex);
                outputElement(handler, element, currOutputLevel);
            }

            // The attribute map is not cleared here; it is cleared when the next direct child
            // starts.
            currTagTree.clear();
            currTagDataList.clear();
        }

        /**
         * Writes start tags for element's path from currOutputLevel down, then its text, then for
         * each level from deepest up every buffered entry at or below that path, then that level's
         * end tag; e.g. child r buffering a "1", b "2", a "3" yields <r><a>13</a><b>2</b></r>,
         * since the second a is written inside the already open a.
         */
        private void outputElement(ContentHandler handler, SortTagElement element, int currOutputLevel) throws SAXException {
        	if (element.sts == SortTagElement.STS_NOT_OUTPUTED) {
        		element.sts = SortTagElement.STS_OUTPUTING;
                String fullName = element.tagText;
                // XPathライクな記載を分析して、タグツリーを認識させる
                String[] tagTree = MispSchemaUtil.makeTagTreeList(fullName);
                //開始タグを順番に出力
                for (int cnti = currOutputLevel;
                    cnti < tagTree.length; cnti++) {
                    // タグ文言を分解(名称空間、名称)
                    String[] temp = tagTree[cnti].split(Const.INTERNAL_NAMESPACE_SEP);
                    // Each path component holds a namespace and a local name joined by
                    // Const.INTERNAL_NAMESPACE_SEP, and the prefix path for level cnti is the key
                    // into the attribute map.
                    String currTagText =
                        MispSchemaUtil.makeTagTreeText(tagTree, cnti);
                    // 現在のタグに対する属性を準備
                    AttributesImpl atts;
                    if (this.currTagAttrList.get(currTagText) == null) {
                        atts = new AttributesImpl();
                    } else {
                        atts = (AttributesImpl) this.currTagAttrList.get(currTagText);
                    }
                    // Removing the attributes after use attaches them only to the first start tag
                    // written for that path.
                    this.currTagAttrList.remove(currTagText);
                    String localName = temp[1];
                    // 種別名称を除去する指定があった時
                    if (tag.convertTagName != null && tag.convertTagName.length() > 0) {
                    	// convertTagName is used as part of a regular expression, so a local name
                    	// ending in it followed by digits loses that suffix: with "Type",
                    	// "itemType12" becomes "item".
                    	Pattern pattern = Pattern.compile("^(.*)" + tag.convertTagName + "[0-9]+$");
                    	Matcher matcher = pattern.matcher(localName);
                    	if (matcher.find()) {
                    		localName = matcher.group(1);
                    	}
                    }
                    handler.startElement(temp[0], localName, "", atts);
                }
                // 現在のタグが持っているテキストを出力する
                if (element.buf.length() > 0) {
                    char[] data = new String(element.buf).toCharArray();
                    handler.characters(data, 0, data.length);
                }
                //子供のタグ・データを出力する
                for (int cnti = tagTree.length; cnti-- > currOutputLevel;) {
                    String currTagText =
                        MispSchemaUtil.makeTagTreeText(tagTree, cnti);
                    //残っているのが、子供か自分自身か
                    for (int cntj = 0; cntj < currTagDataList.size(); cntj++) {
                    	SortTagElement nextElement =
                            (SortTagElement)currTagDataList.get(cntj);
                        // The separator check takes only exact matches and real descendants, so a
                        // sibling whose name merely begins with the same text is not treated as a
                        // child.
                        if (nextElement.tagText.equals(currTagText) ||
                        	nextElement.tagText.startsWith(currTagText + Const.INTERNAL_TAG_SEP)) {
                            //outputElementで再帰呼び出し
                            outputElement(handler, nextElement, cnti + 1);
                        }
                    }
                    String[] temp = tagTree[cnti].split(Const.INTERNAL_NAMESPACE_SEP);
                    handler.endElement(temp[0], temp[1], "");
                }
                // Marked written only after its end tags, so recursive calls during its children
                // see it as OUTPUTING and skip it.
                element.sts = SortTagElement.STS_OUTPUTED;
        	}
        }
    }

    /**
     * 業務処理用のスキーマチェックを行うSAXパーサのインスタンスの編集
     * @return XMLReader
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    private XMLReader getXMLReader()
        throws ParserConfigurationException, SAXException {
        // SAXParserFactoryを得て、パーサを準備する
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Const.SAX_NS_URI is set as a feature on the factory here and again on the reader below.
        factory.setFeature(
            Const.SAX_NS_URI, true);
        // 外部エンティティを読み込まない
        factory.setFeature(
            "http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature(
            "http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser parser = factory.newSAXParser();
        XMLReader xmlReader = parser.getXMLReader();
        xmlReader.setFeature(Const.SAX_NS_URI, true);
        return xmlReader;
    }

    /**
     * SAX用のシリアライザを作成する。
     * 出力先のストリームを指定するだけ。<br>
     * その他の設定は以下のとおり。<br>
     *   ・空白を保持する指示。<br>
     *
     * @param out 出力ストリーム
     * @return XMLSerializer
     */
    private XMLSerializer getSerializer(OutputStream out) {
        OutputFormat formatter = new OutputFormat();
        // Preserving space keeps whitespace-only text, which the filter replays exactly as it was
        // buffered.
        formatter.setPreserveSpace(true);
        return new XMLSerializer(out, formatter);
    }
}
