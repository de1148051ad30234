/*
 * Loads the Set-Top Box start settings from a properties file once, in the constructor, and hands
 * each out through a getter that returns the stored string for one key, or null when that key is
 * absent.
 */
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
* The settings the Set-Top Box starts with, read from the file named by the
* system property blutv.configuration, else blutv.properties
*/

public class BluTVConfigurationDataToStart
{
   private final Properties properties = new Properties();

   public BluTVConfigurationDataToStart()
   {
     // The file name is read on every construction, so setting blutv.configuration first points a
     // new instance at another file.
     try(FileInputStream file = new FileInputStream(System.getProperty("blutv.configuration","blutv.properties")))
     {
       properties.load(file);
     }
     catch(IOException exception)
     {
       // A missing or unreadable file only prints its message; construction still succeeds and
       // keys that were not loaded read as null.
       System.out.println(exception.getMessage());
     }
   }

   public String getFileSystemImages()
   {
     return properties.getProperty("fileSystemImages");
   }

   public String getOperatingSystem()
   {
     return properties.getProperty("operatingSystem");
   }

   public String getTypeOfPlatformOfCurrentApplicationToSTB()
   {
     return properties.getProperty("typeOfPlatformOfCurrentApplicationToSTB");
   }

   public String getTypeOfFileOfCurrentApplicationToSTB()
   {
     return properties.getProperty("typeOfFileOfCurrentApplicationToSTB");
   }

   public String getTypeOfCurrentApplicationToSTB()
   {
     return properties.getProperty("typeOfCurrentApplicationToSTB");
   }

   public String getChannelOfCurrentApplicationToSTB()
   {
     return properties.getProperty("channelOfCurrentApplicationToSTB");
   }

   public String getIdOfCurrentApplicationToSTB()
   {
     return properties.getProperty("idOfCurrentApplicationToSTB");
   }

   public String getNameOfCurrentApplicationToSTB()
   {
     return properties.getProperty("nameOfCurrentApplicationToSTB");
   }
}
