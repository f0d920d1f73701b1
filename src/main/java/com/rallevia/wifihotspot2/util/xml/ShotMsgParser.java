/*
 * Turns an XML message-list reply into ShotMsg objects, either all of them or just one by
 * position. Both methods follow the same steps. Each makes sure the text starts with a UTF-8 XML
 * declaration, encodes it to bytes and parses it with a dom4j SAXReader whose entity resolver
 * serves in-memory input. It then selects every Item under message_list with the shared XPath.
 * Parse and encoding errors are printed and swallowed, so callers get an empty list or null
 * instead of an exception, and each call logs its elapsed milliseconds.
 */
package com.rallevia.wifihotspot2.util.xml;

import android.util.Log;

import com.rallevia.wifihotspot2.data.ShotMsg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ShotMsgParser extends Dom4jImp{
	
	/**
	 * The leading "//" searches the whole document, so the Items are found even though the query
	 * is issued from the root element, and extra nesting levels between message, message_list and
	 * Item still match.
	 */
	private static final String NODE_STRING="//message//message_list//Item";

	// Keeps the parser from loading external entities
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
			return new InputSource(new StringReader(""));
		}
	};
	
	public List<ShotMsg> getMsgsFromXml(String msgXml){
		long time = System.currentTimeMillis();
		List<ShotMsg> msgs=new ArrayList<ShotMsg>();
		try {
			// The added declaration names utf-8 to match the bytes produced below, so
			// "<message>…</message>" is parsed as "<?xml version="1.0"
			// encoding="utf-8"?><message>…</message>".
			if(!msgXml.startsWith("<?xml"))
				msgXml="<?xml version=\"1.0\" encoding=\"utf-8\"?>"+msgXml;
			InputStream sbs=new ByteArrayInputStream(msgXml.getBytes("UTF-8"));
			SAXReader reader=new SAXReader();  
			reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
	        Document doc=reader.read(sbs); 	
	        Element connElem = doc.getRootElement();
	        
			// Rows come back in document order, and valueOfIndex counts positions in this same
			// order.
			List<Element> rows=connElem.selectNodes(NODE_STRING);
			Iterator<Element> iter=rows.iterator();
			while(iter.hasNext()){
				Element row=iter.next();
        		String index=row.elementTextTrim("index");
        		String from=row.elementTextTrim("from");
        		String subject=row.elementTextTrim("subject");
        		String received=row.elementTextTrim("received");
        		String status=row.elementTextTrim("status");
        		
        		// elementTextTrim gives null for a missing child element; blanking these means
        		// every ShotMsg built here has non-null index, from, subject, received and status.
        		if(null==index)index="";
        		if(null==from)from="";
        		if(null==subject)subject="";
        		if(null==received)received="";
        		if(null==status)status="";
        		ShotMsg aMsg=new ShotMsg(null, index, from, null, received, subject, status, null);
        		msgs.add(aMsg);
			}
			sbs.close();
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached after success or a swallowed error, so a document that fails to parse returns
		// the empty list created above.
		Log.d("ShotMsgParser.getMsgs", System.currentTimeMillis()-time+" ms.");
		return msgs;
	}
	
	/**
	 * Returns the Item at zero-based position index, or null when there are fewer rows or parsing
	 * fails; a negative index yields the first row.
	 */
	public ShotMsg valueOfIndex(String msgXml, int index){
		long time = System.currentTimeMillis();
		ShotMsg aMsg=null;
		try {
			if(!msgXml.startsWith("<?xml"))
				msgXml="<?xml version=\"1.0\" encoding=\"utf-8\"?>"+msgXml;
			InputStream sbs=new ByteArrayInputStream(msgXml.getBytes("UTF-8"));
			SAXReader reader=new SAXReader();  
			reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
	        Document doc=reader.read(sbs); 	
	        Element connElem = doc.getRootElement();
	        
			List<Element> rows=connElem.selectNodes(NODE_STRING);
			Iterator<Element> iter=rows.iterator();
			int i=0;
			while(iter.hasNext()){
				
				Element row=iter.next();
				// Skips rows while the counter is below index: for index 2, rows 0 and 1 are
				// skipped, row 2 is built, then the loop breaks.
				if(i++<index)continue;
				
        		// Unlike getMsgsFromXml, text here is not trimmed and missing elements stay null
        		// in the ShotMsg.
        		String index_t=row.elementText("index");
        		String from=row.elementText("from");
        		String subject=row.elementText("subject");
        		String received=row.elementText("received");
        		String status=row.elementText("status");
        		aMsg = new ShotMsg(null, index_t, from, null, received, subject, status, null);
        		break;
			}
			sbs.close();
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The tag carries the requested position, e.g. "ShotMsgParser.valueOfIndex3".
		Log.d("ShotMsgParser."+"valueOfIndex"+index, System.currentTimeMillis()-time+" ms.");
		
		return aMsg;
	}
}
