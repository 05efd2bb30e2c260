/*
 * Gives a file chooser readable type labels and thumbnail icons for media files. Returning null
 * from getName, getDescription and isTraversable leaves those three to the chooser's default view.
 * getTypeDescription maps the extension from Utils.getExtension to a label. getIcon loads each
 * file that is not a directory as an image and scales it into a thumbnail box chosen by its
 * orientation.
 */
package edu.gatech.cc.itell;

import java.awt.Image;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileView;

public class MediaFileView extends FileView {

    public String getName(File f){
       return null;
    }

    public String getDescription(File f){
       return null;
    }

    public Boolean isTraversable(File f){
       return null;
    }

    public String getTypeDescription(File f){
       String extension = Utils.getExtension(f);
       String type = null;

       // Extensions are matched with exact string equality. A null or unlisted extension returns
       // null, which lets the chooser use its own label.
       if(extension != null){
          if(extension.equals("jpeg") ||
             extension.equals("jpg"))
              type = "JPEG Image";

          else if(extension.equals("gif"))
              type = "GIF Image";

          else if(extension.equals("tiff") ||
                  extension.equals("tif"))
              type = "TIFF Image";

          else if(extension.equals("png"))
              type = "PNG Image";

          else if(extension.equals("mov"))
              type = "QuickTime Movie";

          else if(extension.equals("mpeg"))
              type = "MPEG Movie";

          else if(extension.equals("mpg"))
              type = "MPEG Movie";

          else if(extension.equals("ram"))
              type = "Real Audio Media";

          else if(extension.equals("smil"))
              type = "SMIL Media File";

       }

       return type;
    }

    public Icon getIcon(File f){
       System.out.println("Image Path: " + f.getAbsolutePath());

       ImageIcon icon = null;

     if (!f.isDirectory()) {
        // ImageIcon waits until the file is loaded, so the height and width are known here; a file
        // that is no image still reports -1 for both and takes the square branch. Directories
        // always get a null icon.
        Image img = new ImageIcon(f.getAbsolutePath()).getImage();

        // Landscape images go into a fixed 160x120 box whatever their ratio, so an 800x600 photo
        // keeps its shape while a 1600x900 one is squeezed to 4:3.
        if(img.getHeight(null) < img.getWidth(null)){
           Image simg = img.getScaledInstance(160, 120, Image.SCALE_FAST);
           icon = new ImageIcon(simg);
           icon.setDescription(f.getName());
        }

        else if( img.getHeight(null) > img.getWidth(null) ){
           // Portrait images get the mirrored 120x160 box.
           Image simg = img.getScaledInstance(120, 160, Image.SCALE_FAST);
           icon = new ImageIcon(simg);
           icon.setDescription(f.getName());
        }

        else if( img.getHeight(null) == img.getWidth(null) ){
           System.out.println("Who takes square images?");
           Image simg = img.getScaledInstance(160, 160, Image.SCALE_FAST);
           icon = new ImageIcon(simg);
           icon.setDescription(f.getName());
        }

        else{
           System.out.println("There was an error with image loading");
        }
     }

     return icon;
    }
}
