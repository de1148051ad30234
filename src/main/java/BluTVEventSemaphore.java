/**
* The semaphore of the events of the Set-Top Box
*/

public class BluTVEventSemaphore
{
}
