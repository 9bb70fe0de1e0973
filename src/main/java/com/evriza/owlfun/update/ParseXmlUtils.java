/*
 * Parses a version-info XML stream with DOM into a string map keyed versionCode, versionName, Url,
 * important and description. Only direct children of the root are read. Unknown elements are
 * ignored, and a repeated element overwrites the earlier value. Parser, SAX and I/O failures are
 * printed and give null.
 */
package com.evriza.owlfun.update;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ParseXmlUtils {
	/**
	 * 解析服务器返回的版本信息xml，失败时返回null
	 */
	public static HashMap<String, String> parseXml(InputStream in) {
		HashMap<String, String> mHashmap = new HashMap<String, String>();
		
		//创建一个XML的解析工厂
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
			//解析数据流获得一个document对象,然后从这个对象中取出相应的标签对象
			Document document = db.parse(in);
			Element root = document.getDocumentElement();
			//获取各个子节点
			NodeList childNode = root.getChildNodes();
			for(int j = 0; j < childNode.getLength();j++){
				Node childnode = childNode.item(j);
				//如果是element类型才处理
				if(childnode.getNodeType() == Node.ELEMENT_NODE){
					Element childElement = (Element)childnode;
					if("versionCode".equals(childElement.getNodeName())){
						// An element with no text has no first child, so this throws a
						// NullPointerException. None of the catch blocks handle it.
						mHashmap.put("versionCode", childElement.getFirstChild().getNodeValue());
					}else if("versionName".equals(childElement.getNodeName())){
						mHashmap.put("versionName", childElement.getFirstChild().getNodeValue());
					}else if("downLoadUrl".equals(childElement.getNodeName())){
						// The downLoadUrl element is stored under the key "Url", which the update
						// thread reads.
						mHashmap.put("Url", childElement.getFirstChild().getNodeValue());
					}else if("important".equals(childElement.getNodeName())){
						mHashmap.put("important", childElement.getFirstChild().getNodeValue());
					}else if("description".equals(childElement.getNodeName())){
						String des = "";
						// Matches item elements at any depth and prefixes each text with a
						// newline: items A and B give "\nA\nB".
						NodeList newnodes = childElement.getElementsByTagName("item"); 
						int length = newnodes.getLength();
						Log.e("version+node", length + "");
						for(int i = 0; i < length; i++){
							Element local_node = (Element)newnodes.item(i); 
							Log.e("version", local_node.getFirstChild().getNodeValue());
							des = des + "\n" + local_node.getFirstChild().getNodeValue();
							
						}
						mHashmap.put("description", des);
					}  
				}
			}
			return mHashmap;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
		
	}

}
