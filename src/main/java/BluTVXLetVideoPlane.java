import java.awt.Color;
import java.io.File;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
* The video plane of the Set-Top Box: a black window of 720 x 480 that
* shows a picture from the images folder
*/

public class BluTVXLetVideoPlane extends JFrame
{
   private final String imagesPath;

   private final JLabel picture = new JLabel("",JLabel.CENTER);

   public BluTVXLetVideoPlane(String imagesPath)
   {
     this.imagesPath = imagesPath;

     getContentPane().setBackground(Color.BLACK);

     getContentPane().add(picture);

     // The size is fixed and never packed, so a picture never resizes the window.
     setSize(720,480);
   }

   /**
   * Puts the picture of that name on the plane, or none when the images
   * folder has no such file, and then shows or hides the plane.
   */

   public void setVideoPlaneVisible(String image, boolean visible)
   {
     File file = new File(imagesPath,image);

     // A missing file or a folder gives no icon, which leaves the plane black.
     picture.setIcon(file.isFile() ? new ImageIcon(file.getPath()) : null);

     setVisible(visible);
   }
}
