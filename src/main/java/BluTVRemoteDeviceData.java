/**
* The buttons of the remote control, each the line that the
* BluTVRemoteDevicesManager sends when it is pressed
*/

public interface BluTVRemoteDeviceData
{
   /**
    * The tests send this line to end the whole program with exit status 0.
    */
   String BLUTV_BUTTON_ONOFF = "ONOFF";

   String BLUTV_BUTTON_EXIT = "EXIT";
}
