/*
 * Holds application settings parsed from an XML document whose root holds env_param sections of
 * param elements, kept in one process-wide instance. init() creates the instance on first use and
 * parses the file or stream only while nothing is configured yet. configure() turns each param
 * into a name mapped to a list of Value, which readers get through the static getters.
 * setEnvConfig() edits the kept DOM without touching that map, and saveConfiguration() writes the
 * DOM over the file after renaming the old file to a timestamped backup. reconfigure() builds a
 * fresh instance from a new document, saves it, then swaps it in.
 */
package com.quavoto.com.process.conf;

import com.quavoto.com.conf.Configuration;
import com.quavoto.com.conf.ConfigurationException;
import com.quavoto.com.logging.Logger;
import com.quavoto.com.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * = Description =
 * loading Configuration Information singleton class
 * 
 */
public class Config implements Configuration {
	// Constants about Config File
	private static final String TAG_ENV_CONFIG = "env_param";
	
	// Env Config
	private static final String TAG_PARAM = "param";
	/**
	 * Names in the XML: the "name" attribute, a "value" attribute or child element, a "values"
	 * wrapper for several values, and the optional "ref" attribute.
	 */
	private static final String PARAM_NAME = "name";
	private static final String PARAM_VALUE = "value";
	private static final String PARAM_VALUES = "values";
	private static final String ATTR_REF = "ref";
	// Singleton
	protected static Config conf;
	
	/**
	 * Maps each parameter name to a List of Value in document order; after configure() it is a
	 * read-only view.
	 */
	private Map envConfig = null;

	/**
	 * Stays null when the config came from a stream, which makes saveConfiguration() log an error
	 * and return.
	 */
	private String configFilePath = null;
	
	/**
	 * Parsed DOM kept so setConfig() can edit it and saveConfiguration() can write it back.
	 */
	private Document confDoc  = null;
	
	/**
	 * Set by configure(); once true, every init() call does nothing.
	 */
	private boolean configured = false;
	/**
	 * configure() resets this to false, so it is true only before loading, after setConfig() or
	 * while reconfigure() saves the new document.
	 */
	private boolean modified = true;

	protected Config() {
		
	}
	
	public String getConfigFilePath() {
		return configFilePath;
	}
	
	public boolean isConfigured() {
		return configured;
	}
	
	public boolean isModified() {
		return modified;
	}
	
	public String getStrValue(String name) {
		Value value = getValue(name);
		
		return value==null ? null : value.getValue(); 
	}
	
	public String getRef(String name) {
		Value value = getValue(name);
		
		return value==null ? null : value.getRef(); 
	}
	
	public Value getValue(String name) {
		// Only the first value for the name is returned; null when the name is absent or its list
		// is empty.
		List values = (List)envConfig.get(name);
		
		if(values != null && values.size() > 0) {
			return (Value)values.get(0);
		}
		
		return null;
	}
	
	public Value[] getValues(String name) {
		List values = (List)envConfig.get(name);
		// Null, not an empty array, when the name is absent.
		if(values == null) return null;
		
		return (Value[])values.toArray(new Value[0]);
	}
	
	public String[] getStrValues(String name) {
		Value[] values = this.getValues(name);
		// Absent names and empty lists both give null here.
		if(values == null || values.length == 0) {
			return null;
		}
		
		String[] strValues = new String[values.length];
		for(int i=0; i<values.length; i++) {
			strValues[i] = values[i].getValue();
		}
		
		return strValues;
	}
	
	public String[] getAllParameterNames() {
		return (String[])(envConfig.keySet()).toArray(new String[0]);
	}

	// Static Methods Area ======================================================

	protected static void checkInitialized() {
		// Creates the singleton lazily; it stays unconfigured until one of the init() methods
		// loads a document.
		if(conf == null)
			conf = new Config();
	}
	
	// File
	public static void init(String configFilePath) {
		checkInitialized();

		if(!conf.isConfigured()) {
			// If a document is already loaded, a second init() with another path is ignored.
			init(new File(configFilePath));
		}
	}

	// File
	public static void init(File file) {
		checkInitialized();

		if(!conf.isConfigured()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				InputSource inSrc = new InputSource(in);
				
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Do not resolve external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(inSrc);
				
				// The absolute path is recorded so that later saves overwrite this same file.
				conf.configure(document, file.getAbsolutePath());
			} catch(Exception e) {
				// Any parse or I/O failure is rethrown wrapped in ConfigurationException, which
				// this method does not have to declare.
				throw new ConfigurationException(e);
			} finally {
				Util.release(in);
			}
		}
	}

	// Stream
	public static void init(InputStream in) {
		checkInitialized();

		if(!conf.isConfigured()) {
			try {
				InputSource inSrc = new InputSource(in);

				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Do not resolve external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(inSrc);
				
				// No path is recorded, so this configuration can never be saved.
				conf.configure(document, null);
			} catch(Exception e) {
				throw new ConfigurationException(e);
			} finally {
				Util.release(in);
			}
		}
	}
	
	public static void reconfigure(Document doc) throws Exception {
		// A separate instance keeps the current one serving reads; if configuring or saving
		// throws, conf is not replaced.
		Config config = new Config();
		
		// Reconfig
		config.configure(doc, conf.getConfigFilePath());
		// configure() clears modified, so it is set again to force the new document to be written.
		config.modified = true;
		// Saved modify config
		config.saveConfiguration();
		
		conf = config;
	}
	
	public static void setEnvConfig(String key, String[] values) throws Exception {
		Element element = conf.createElement(key, values);
		// Only the DOM changes; the getters keep returning the old values until a document is
		// configured again.
		conf.setConfig(key, TAG_ENV_CONFIG, element);
	}
	
	public static void saveModifiedConfiguration() throws Exception {
		// Writes only when a change is pending and a file path is known.
		conf.saveConfiguration();
	}
	
	// Get Values
	public static Value[] getValueObjs(String name) {
		return conf.getValues(name);
	}

	// Get Value
	public static String getStringValue(String name) {
		return conf.getStrValue(name);
	}

	public static String[] getStringValues(String name) {
		return conf.getStrValues(name);
	}

	public static boolean getBooleanValue(String name, boolean defaultValue) {
		String value = conf.getStrValue(name);
		if(value == null)
			return defaultValue;
		
		// Boolean.valueOf is true only for "true" in any case; any other text, e.g. "yes", gives
		// false rather than the default.
		return Boolean.valueOf(value);
	}

	public static int getIntValue(String name, int defaultValue) {
		String value = conf.getStrValue(name);
		if(value == null)
			return defaultValue;

		try {
			// Text that is not a number, e.g. "12a", falls back to the default.
			return Integer.valueOf(value);
		} catch(NumberFormatException e) {
			return defaultValue;
		}
	}

	public static long getLongValue(String name, long defaultValue) {
		String value = conf.getStrValue(name);
		if(value == null)
			return defaultValue;

		try {
			return Long.valueOf(value);
		} catch(NumberFormatException e) {
			return defaultValue;
		}
	}
	
	public static int getIntValue(String name) {
		String value = conf.getStrValue(name);
		
		// There is no default, so a missing name makes parseInt(null) throw NumberFormatException.
		return Integer.parseInt(value);
	}
	
	public static String[] getAllEnvParamNames() {
		return conf.getAllParameterNames();
	}

	public static Config getConfInstance() {
		return conf;
	}
	
	// Call after get instance
	private void setConfig(String paramName, String parentTagName, Element newElement) {
		// Only the first element with the section tag anywhere under the root is edited; if there
		// is none, it returns without setting modified.
		Element rootElement = confDoc.getDocumentElement();
		NodeList nodeList = rootElement.getElementsByTagName(parentTagName);
		if(nodeList.getLength() == 0) return;
		
		Element parentElement = (Element)nodeList.item(0);
		
		// The first param with a matching name attribute is replaced in place; if none matches,
		// the new element is appended to the end of the section.
		nodeList = parentElement.getElementsByTagName(TAG_PARAM);
		int length = nodeList.getLength();
		Element paramElement = null;
		boolean replaced = false;
		for(int i=0; i<length; i++) { 
			paramElement = (Element)nodeList.item(i);
			if(paramName.equals(paramElement.getAttribute(PARAM_NAME))) {
				parentElement.replaceChild(newElement, paramElement);
				replaced = true;
				break;
			}
		}
		
		if(!replaced) {
			parentElement.appendChild(newElement);
		}
		
		modified = true;
	}
	
	private Element createElement(String key, String[] values) throws Exception {
		// Shapes: [] gives value="", ["a"] gives value="a", text with a newline goes into a child
		// value element so the newline survives, and several values go into value elements inside
		// a values wrapper.
		if(values == null) return null;
		
		Element element = confDoc.createElement(TAG_PARAM);
		element.setAttribute(PARAM_NAME, key);
		if(values.length == 0) {
			element.setAttribute(PARAM_VALUE, "");
		} else if(values.length == 1) {
			if(values[0].indexOf("\n") > -1) {
				Element valueElement = confDoc.createElement(PARAM_VALUE);
				Text text = confDoc.createTextNode(values[0]);
				
				valueElement.appendChild(text);
				element.appendChild(valueElement);
			} else {
				element.setAttribute(PARAM_VALUE, values[0]);
			}
		} else {
			Element valuesElement = confDoc.createElement(PARAM_VALUES);
			Element valueElement = null;
			for(int i=0; i<values.length; i++) {
				valueElement = confDoc.createElement(PARAM_VALUE);
				valueElement.appendChild(confDoc.createTextNode(values[i]));
				
				valuesElement.appendChild(valueElement);
			}
			
			element.appendChild(valuesElement);
		}
		
		return element;
	}
	
	protected void saveConfiguration() throws Exception {
		// Returns without throwing, so reconfigure() still swaps in a config loaded from a stream.
		if(this.configFilePath == null) {
			Logger.error("Config File Path is null.");
			Logger.error("Please Check Deploy Type[war deploy and embed config file in war].");
			return;
		}
		
		if(this.modified) {
			Source domSource = new DOMSource(confDoc);

			FileOutputStream out = null;
			File file = new File(configFilePath);
			
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			String suffix = format.format(new Date(System.currentTimeMillis()));
			File backupFile = new File(configFilePath+"."+suffix);
			
			// The old file is renamed to its path plus a millisecond timestamp; if the rename
			// fails, the method stops before anything is written.
			if(!file.renameTo(backupFile)) {
				throw new ConfigurationException(Util.stringMerge(new String[]{"Config File Backup Fail. Dest File : ", configFilePath, ".", suffix}));
			}
			
			boolean success = false;
			try {
				// After the rename the original path is free, so an empty file is created there to
				// write into.
				if (!file.exists()) {
					file.createNewFile();
				}

				out = new FileOutputStream(file, false);
				Result streamResult = new StreamResult(out);

				TransformerFactory factory = TransformerFactory.newInstance();
				Transformer transformer = factory.newTransformer();							
				transformer.setOutputProperty("indent", "yes"); // Pretty indent
				transformer.transform(domSource, streamResult);
				
				// modified is cleared only after the transform has finished writing.
				this.modified = false;
				success = true;
			} finally {
				Util.release(out);
				
				// On any failure the partial file is deleted and the backup is renamed back; on
				// success the backup is kept.
				if(!success) {
					file.delete();
					backupFile.renameTo(file);
				}
			}
		}
	}
	
	protected void configure(Document document, String confFilePath) {
		this.configFilePath = confFilePath;
		
		this.configure(document);
	}
	
	protected void configure(Document document) {
		// A null document changes nothing, and configured stays as it was.
		if(document == null) return;
		Map envConfig = new HashMap();
		
		Element rootElement = document.getDocumentElement();
		NodeList nodeList = rootElement.getChildNodes();
		int nodeSize = nodeList.getLength();
		Node node = null;
		Element element = null;
		// Only direct children of the root named env_param are parsed; several such sections merge
		// into one map.
		for (int i = 0; i < nodeSize; i++) {
			node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				element = (Element) node;
				String nodeName = node.getNodeName();
				if (TAG_ENV_CONFIG.equals(nodeName)) {
					this.parseParam(envConfig, element);
				}
			}
		}
		
		this.envConfig = Collections.unmodifiableMap(envConfig);
		
		confDoc = document;
		configured = true;
		// A freshly loaded document counts as unmodified.
		modified = false;
	}
	
	protected void parseParam(Map container, Element parent) {
		Node node = null;
		Element element = null;

		NodeList nodeList = parent.getChildNodes();

		if (nodeList == null)
			return;

		int nodeLen = nodeList.getLength();
		for (int i = 0; i < nodeLen; i++) {
			node = nodeList.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				element = (Element) node;
				// getAttribute returns "" for a missing attribute, so the check below catches
				// params with no name.
				String name = element.getAttribute(PARAM_NAME);

				List values = this.getValueFromAttributeOrChild(element);
				if(name == null || "".equals(name)) {
					// Unnamed params are logged and dropped.
					Logger.warn(Util.stringMerge(new String[]{"Value ", values.toString(), "'s name is not defined."}));
				} else if(container.containsKey(name)){
					// Repeated names add their values to the earlier list, so getValue() returns
					// the value declared first.
					List tmpValue = (List)container.get(name);
					tmpValue.addAll(values);
				} else {
					container.put(name, values);
				}
			}
		}
	}
	
	protected List getValueFromAttributeOrChild(Element element) {
		List values = new ArrayList();

		// A value attribute takes precedence; otherwise every value element below the param is
		// used, including those nested inside a values wrapper.
		if(!element.hasAttribute(PARAM_VALUE)) {
			Element elNode = null;
			NodeList nodeList = element.getElementsByTagName(PARAM_VALUE);
			int nodeLen = nodeList.getLength();
			for(int i=0; i<nodeLen; i++) {
				elNode = (Element)nodeList.item(i);
				String value = this.getTextNodeValue(elNode);
				Value valueObj = null;
				
				// ref is optional; ActionServlet reads it as the name of another parameter that
				// holds a URI prefix.
				if(elNode.hasAttribute(ATTR_REF)) {
					String ref = elNode.getAttribute(ATTR_REF);
					valueObj = new Value(value, ref);
				} else {
					valueObj = new Value(value);
				}
				
				values.add(valueObj);
			}
			
			return values;
		} else {
			String value = element.getAttribute(PARAM_VALUE);
			Value valueObj = null;
			if(element.hasAttribute(ATTR_REF)) {
				String ref = element.getAttribute(ATTR_REF);
				valueObj = new Value(value, ref);
			} else {
				valueObj = new Value(value);
			}
			
			// The attribute form always yields a list with exactly one value.
			values.add(valueObj);
			
			return values;
		}
	}

	protected String getTextNodeValue(Element element) {
		NodeList nodeList = element.getChildNodes();

		int nodeLen = nodeList.getLength();
		Node node = null;
		for (int i = 0; i < nodeLen; i++) {
			node = nodeList.item(i);

			// Only the first text or CDATA child is used, so text split by a comment keeps just
			// its first part, and an element with no text yields null.
			if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				return node.getNodeValue();
			}
		}

		return null;
	}
}
