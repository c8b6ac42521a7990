/*
 * Loads name and text pairs from an XML classpath resource into a shared static map, and answers
 * typed lookups on it. loadConfig finds the first element whose tag equals the application name
 * and stores each of its direct child elements as lowercased tag to lowercased text. The getters
 * lowercase the key they are given, so lookups ignore case. Until the map has entries, every
 * getter returns its default. A later load adds to and overwrites earlier entries rather than
 * replacing the map.
 */
package com.dalvatia.util;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FunctionSwitchHandler 
{	
	public static Map<String, String> functionSwitchMap = new Hashtable<String, String>();
	
	static
	{
		FunctionSwitchHandler.functionSwitchMap.clear();
	}
	
	public static void loadConfig(String fileName, String applicationName)
	{
		// The path is resolved relative to this class's package unless it starts with "/"; a
		// missing resource gives null, and try-with-resources closes the stream.
		try (InputStream xml = FunctionSwitchHandler.class.getResourceAsStream(fileName))
		{
            if (xml != null) 
            {
	    		DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
	    		// Do not resolve external entities or DTDs
	    		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    		factory.setExpandEntityReferences(false);
	    		DocumentBuilder builder = factory.newDocumentBuilder();
	    		Document doc = builder.parse(xml);
	    		doc.getDocumentElement().normalize();
	    		NodeList applicationElementList = doc.getElementsByTagName(applicationName);
	    		// If no element has that tag, item(0) returns null and the NullPointerException
	    		// falls to the catch below, so nothing is loaded.
	    		NodeList nl = applicationElementList.item(0).getChildNodes();

	    		for (int i = 0; i < nl.getLength(); i++)
	    		{
	    		    Node element = nl.item(i);
	    		    // Text, whitespace and comment nodes are skipped; for a child with nested
	    		    // elements, getTextContent joins all their text.
	    		    if (element.getNodeType() == Node.ELEMENT_NODE)
	    		    {
	    		    	String nodeName = element.getNodeName().toLowerCase();
	    		    	String nodeVaule =  element.getTextContent().toLowerCase();
	    		    	// For duplicate child tags the later one wins, because put overwrites.
	    		    	functionSwitchMap.put(nodeName, nodeVaule);
	    		    }
	    		}
            }	
		} 
		catch (Exception e) 
		{
			// A parse or I/O failure is only printed, so callers cannot tell that a load failed.
			e.printStackTrace();
		}
	}
	
	public static boolean getSwitchValueAsBool(String function)
	{
		// An unknown switch counts as on; only "", "0" or "false" turn it off. Stored text "FALSE"
		// becomes "false" and gives false, while "no" gives true.
		boolean result = true;
		if (functionSwitchMap.containsKey(function.toLowerCase()))
		{
			String value = functionSwitchMap.get(function.toLowerCase());
			if (value.isEmpty() || 
				value.contentEquals("0") || 
				value.contentEquals("false"))
			{
				result = false;
			}
		}
		
		return result;
	}
	
	public static String getSwitchValueAsString(String function)
	{
		String result = null;
		if (functionSwitchMap.containsKey(function.toLowerCase()))
		{
			// Returns null when the switch is absent.
			result = new String(functionSwitchMap.get(function.toLowerCase()));
		}
		
		return result;
	}
	
	public static int getSwitchValueAsInt(String function)
	{
		int result = 0;
		if (functionSwitchMap.containsKey(function.toLowerCase()))
		{
			// Absent gives 0, but a stored value such as "on" or " 5 " makes Integer.valueOf throw
			// NumberFormatException.
			result = Integer.valueOf(functionSwitchMap.get(function.toLowerCase()));
		}
		
		return result;
	}
}
