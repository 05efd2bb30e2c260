package edu.gatech.cc.itell;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
* The ImageScroller is a List of JButtons that contain thumbnails of images.
* Each JButton carries the image name as its action command.
*/
public class ImageScroller extends JComponent implements ListSelectionListener, ImageObserver{

   /**
    * Default file names for the demo in main; each is appended to path.
    */
   public static String[] imgs = {"leavinghome.jpg",
                                  "wolfbrick.jpg",
                                  "wolfstraw.jpg",
                                  "wolfwood.jpg"};
   /**
    * Every image name is appended straight onto this string, so it must end with a separator.
    */
   String path =
   "C:\\Documents and Settings\\jdoe\\My Documents\\research\\digital-storytelling\\src\\iTell\\images\\";

   DefaultListModel listModel;
   JScrollPane scroller;
   MediaTracker mt;
   JPanel pane;

   public ImageScroller( String[] images ){
      super();

      setLayout( new BorderLayout() );

      // The tracker takes this component as its observer, so imageUpdate below receives the load
      // progress.
      mt = new MediaTracker( this );

      pane = new JPanel();

      listModel = new DefaultListModel();

      for(int i = 0; i < images.length; i++){
         System.out.println("ImageScroller: image[" + i + "]=" + images[i]);

         System.out.println("Loading image: " + path + images[i]);

         // The image is loaded at full size and scaled afterwards
         // to a thumbnail.

         // The files are loaded from a local directory without checking
         // that they exist.
         Image img = Toolkit.getDefaultToolkit().createImage(path + images[i]);

         //
         // Wait on a media tracker until the image has been fully
         // loaded before processing or displaying it, so that its
         // dimensions are known.
         //
         mt.addImage(img, i);
         try{
             // Each image has its own tracker ID, so this blocks until image i alone has loaded or
             // failed, and images load one after another. If the wait is interrupted, the trace is
             // printed and the loop goes on with that image.
             mt.waitForID(i);
         }
         catch (InterruptedException e){
             e.printStackTrace();
         }

         // A file that failed to load reports -1 for both height and width; the tracker's error
         // keeps it out of the square branch, so it reaches the error message.
         if(img.getHeight(this) < img.getWidth(this)){
             Image simg = img.getScaledInstance(160, 120, Image.SCALE_FAST);
             ImageIcon iicn = new ImageIcon(simg);
             iicn.setDescription(images[i]);

             JButton btn = new JButton(iicn);
             // The file name is the action command, so a listener can tell which thumbnail was
             // pressed.
             btn.setActionCommand(images[i]);

             listModel.addElement(btn);
         }

        else if( img.getHeight(this) > img.getWidth(this) ){
           Image simg = img.getScaledInstance(120, 160, Image.SCALE_FAST);
           ImageIcon iicn = new ImageIcon(simg);
           iicn.setDescription(images[i]);

           JButton btn = new JButton(iicn);
           btn.setActionCommand(images[i]);

           listModel.addElement(btn);
        }

        else if( !mt.isErrorID(i) && img.getHeight(this) == img.getWidth(this) ){
           System.out.println("Who takes square images?");
           Image simg = img.getScaledInstance(160, 160, Image.SCALE_FAST);
           ImageIcon iicn = new ImageIcon(simg);
           iicn.setDescription(images[i]);

           JButton btn = new JButton(iicn);
           btn.setActionCommand(images[i]);

           listModel.addElement(btn);
        }

        else{
           System.out.println("There was an error with image loading");
        }
      }

      // One row per thumbnail button made. With no buttons the row count is 0, which GridLayout
      // accepts because its column count is 1.
      pane.setLayout(new GridLayout(listModel.size(), 1));

      for(int i = 0; i < listModel.size(); i++){
         pane.add((JButton)listModel.getElementAt(i));
      }

      JScrollPane listScrollPane = new JScrollPane(pane);
      listScrollPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,10));

      // In EAST the scroll pane keeps its preferred width along the right edge.
      add(listScrollPane, BorderLayout.EAST);


   }

   public DefaultListModel getListModel(){
      return listModel;
   }

   public void setListModel(DefaultListModel listModel){
      this.listModel = listModel;
   }

   public void valueChanged(ListSelectionEvent e) {

   }

   /**
    * Logs load progress. Returning false once ALLBITS or ABORT is set stops further updates;
    * returning true asks for more.
    */
   public boolean imageUpdate(
      Image image,
      int flags,
      int x,
      int y,
      int width,
      int height) {

      if ((flags & HEIGHT) != 0)
         System.out.println("Image height = " + height);

      if ((flags & WIDTH) != 0)
         System.out.println("Image width = " + width);

      if ((flags & FRAMEBITS) != 0)
         System.out.println("Another frame finished.");

      if ((flags & SOMEBITS) != 0)
         System.out.println("Image section :" + new Rectangle(x, y, width, height));

      if ((flags & ALLBITS) != 0){
         System.out.println("Image finished!");
         return false;
      }
      else if ((flags & ABORT) != 0){
         System.out.println("Image load aborted...");
         return false;
      }

      return true;
   }


   /**
    * Create the GUI and show it.  For thread safety,
    * this method should be invoked from the
    * event-dispatching thread.
   */
   private static void createAndShowGUI() {
      //Make sure we have nice window decorations.
      JFrame.setDefaultLookAndFeelDecorated(true);

      //Create and set up the window.
      JFrame frame = new JFrame("ImageSrollerDemo");
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

      //Create and set up the content pane.
      JComponent newContentPane = new ImageScroller(imgs);
      newContentPane.setOpaque(true); //content panes must be opaque
      frame.setContentPane(newContentPane);

      //Display the window.
      frame.pack();
      // Set after pack, so the window is 800x600 whatever size pack chose.
      frame.setSize(800,600);
      frame.setVisible(true);
   }

   public static void main(String[] args) {
      //Schedule a job for the event-dispatching thread:
      //creating and showing this application's GUI.
      javax.swing.SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            createAndShowGUI();
         }
      });
   }


}
