import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
* Stand-in for the platform's remote devices manager, which is not part of
* this project: it listens on port 1234 of the loopback address, accepts
* the Set-Top Box and sends it each line typed on its standard input, the
* button a user presses, until that input ends.
* Run as: java stubs/BluTVRemoteDevicesManager.java
*/

public class BluTVRemoteDevicesManager
{
   public static void main(String []args) throws IOException
   {
     try(ServerSocket server = new ServerSocket(1234,1,InetAddress.getLoopbackAddress());
         Socket setTopBox = server.accept())
     {
       PrintWriter writer = new PrintWriter(setTopBox.getOutputStream(),true);

       BufferedReader buttons = new BufferedReader(new InputStreamReader(System.in));

       String button;

       while((button = buttons.readLine()) != null)
         writer.println(button);
     }
   }
}
