/*
 * Stores the UFM connection entries as a JDOM document in ufm.xml under a per-platform data
 * folder. Each entry is a ufm element under root with name, dc, ip, username and password
 * attributes. The constructor creates the folder and an empty root document when the file is
 * missing. Every read, add or remove re-parses the whole file, and add and remove rewrite the
 * whole file, so nothing is cached between calls.
 */
package com.vmware.mlnx.ufmSwitchVSphere;

import com.vmware.mlnx.ufmSwitchVSphere.model.Ufm;
import com.vmware.mlnx.ufmSwitchVSphere.model.UfmInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.SystemUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class PersistenceStore {
   private static final Log _logger = LogFactory.getLog(PersistenceStore.class);
   private static final String UFM_STR = "ufm";
   private static final String ROOT_STR = "root";
   private static final String NAME_STR = "name";
   private static final String IP_STR = "ip";
   private static final String DC_STR = "dc";
   private static final String USERNAME_STR = "username";
   private static final String PASSWORD_STR = "password";
   private static final String WINDOWS_PATH="\\mellanox\\ufmplugin";
   private static final String WINDOWS_TEMP_PATH="C:\\temp";
   private static final String LINUX_PATH="/storage/vsphere-client/mellanox/ufmplugin";
   
   /**
    * Computed while the class is initialized; the path constants it reads are compile-time string
    * constants, so they already hold their values.
    */
   private static final String SETTINGS_DIR_PATH = getUfmDataFolder();
   private static final String SETTINGS_XML = "ufm.xml";
   /**
    * Always joined with a forward slash, even when the folder path uses backslashes on Windows.
    */
   private static final String SETTINGS_FILE_PATH = SETTINGS_DIR_PATH + "/" + SETTINGS_XML;
   
   private File _persistentSettings = new File(SETTINGS_FILE_PATH);
   
   /**
    * Creation failures are only printed, so the object is still built; later reads then hit an
    * IOException and return an empty list, and writes return false.
    */
   public PersistenceStore() {
      if(!_persistentSettings.exists()) {
         try {
            init();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
   
   /**
    * Throws when the directory cannot be created, then writes a pretty-printed document that holds
    * only an empty root element.
    */
   private void init() throws Exception {
      File dir = new File(SETTINGS_DIR_PATH);
      if (!dir.exists() && !dir.mkdirs()) {
         String errorMsg = "Could not create directory " + SETTINGS_DIR_PATH
               + ", check the write permission of the Virgo process.";
         _logger.error(errorMsg);
         throw new Exception(errorMsg);
      }
       
      try {
         _persistentSettings.createNewFile();
         
         Element root=new Element(ROOT_STR);
         Document doc=new Document(root);
         doc.setRootElement(root);
         
         XMLOutputter xmlOutput = new XMLOutputter();
         xmlOutput.setFormat(Format.getPrettyFormat());
         try (FileWriter writer = new FileWriter(SETTINGS_FILE_PATH)) {
            xmlOutput.output(doc, writer);
         }
         
      } catch (IOException e) {
         String errorMsg = "Could not create file " + SETTINGS_FILE_PATH;
         _logger.error(errorMsg, e);
         throw new Exception(errorMsg, e);
      }

   }

   public ArrayList<UfmInfo> getUfmPersistenceEntries() {
      ArrayList<UfmInfo> ufmList = new ArrayList<UfmInfo>();
     
      SAXBuilder builder = new SAXBuilder();  
      // These standard SAX features stop external general and parameter entities from being loaded
      // while the file is parsed.
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      try {
         Document document = builder.build(_persistentSettings);
         List<Element> children = document.getRootElement().getChildren();
         
         for (int i = 0; i < children.size(); i++) {
             Element node = children.get(i);
             // Attribute order name, dc, ip, username, password must match what the UfmInfo array
             // constructor expects.
             String data[] = new String[] {
                   node.getAttribute(NAME_STR).getValue(),
                   node.getAttribute(DC_STR).getValue(),
                   node.getAttribute(IP_STR).getValue(),
                   node.getAttribute(USERNAME_STR).getValue(),
                   node.getAttribute(PASSWORD_STR).getValue()};
             UfmInfo ufminfo = new UfmInfo(data);
             ufmList.add(ufminfo);
         }

      } catch (JDOMException e) {
         e.printStackTrace();
      } catch (IOException e) {
          e.printStackTrace();
      }
      
      return ufmList;
   }
  
   /**
    * Appends without checking for duplicates, because ObjectStore.createUfm checks names first. On
    * a parse failure the file is not rewritten and false is returned.
    */
   public boolean AddUfmPersistenceEntry(Ufm ufm) {
      
      SAXBuilder builder = new SAXBuilder();  
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      try {
         Document document = builder.build(_persistentSettings);
         List<Element> children = document.getRootElement().getChildren();
         
         children.add(new Element(UFM_STR)
            .setAttribute(NAME_STR,ufm.getName())
            .setAttribute(DC_STR,ufm.getDc())
            .setAttribute(IP_STR,ufm.getIp())
            .setAttribute(USERNAME_STR,ufm.getUsername())
            .setAttribute(PASSWORD_STR,ufm.getPassword()));
        
         XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
         // the file holds the passwords: readable by its owner only
         _persistentSettings.setReadable(false, false);
         _persistentSettings.setReadable(true, true);
         try (FileWriter writer = new FileWriter(SETTINGS_FILE_PATH)) {
            outputter.output(document, writer);
         }
      
      } catch (JDOMException e) {
         e.printStackTrace();
         return false;
      } catch (IOException e) {
          e.printStackTrace();
          return false;
      }
      return true;
   }
   
   /**
    * Removes only the first element whose name and ip both match exactly. When nothing matches,
    * the file is rewritten unchanged and true is still returned, which ObjectStore treats as
    * success.
    */
   public boolean RemoveUfmPersistenceEntry(Ufm ufm) {
      
      SAXBuilder builder = new SAXBuilder();  
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      try {
         Document document = builder.build(_persistentSettings);
         List<Element> children = document.getRootElement().getChildren();
        
         for (int i = 0; i < children.size(); i++) {
            Element node = children.get(i);
            if (node.getAttribute(NAME_STR).getValue().compareTo(ufm.getName()) == 0 &&
                node.getAttribute(IP_STR).getValue().compareTo(ufm.getIp()) == 0) {
               children.remove(i);
               break;
            }
         }
         XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
         try (FileWriter writer = new FileWriter(SETTINGS_FILE_PATH)) {
            outputter.output(document, writer);
         }
      
      } catch (JDOMException e) {
         e.printStackTrace();
         return false;
      } catch (IOException e) {
          e.printStackTrace();
          return false;
      }
      return true;
   }

   private static String getUfmDataFolder() {
      String val;

      if(SystemUtils.IS_OS_WINDOWS){
         val = System.getenv("PROGRAMDATA");
         if(val == null) {
            val = System.getenv("TEMP");
            if(val == null) {
               val = WINDOWS_TEMP_PATH;
            }
         }
         return val + WINDOWS_PATH;
      } else {
         return LINUX_PATH;
      }
   }

}
