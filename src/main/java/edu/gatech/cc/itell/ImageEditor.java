/*
 * Shows one photo at a time in a frame, with Previous and Next buttons that step through pathList
 * by index and wrap at either end, and Auto Levels and Auto Contrast buttons beside the image.
 * Each step changes currPhoto and then calls setImage. setImage loads the file at that index,
 * scales it and swaps it into the shared label. numberofPhotos sets the point where the index
 * wraps.
 */
package edu.gatech.cc.itell;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ImageEditor extends JFrame implements ActionListener{
    JPanel imgpnl;
    JPanel butpnl;
    JPanel navpnl;
    JButton autolvl;
    JButton autocontr;
    JButton prev;
    JButton next;

    String[] pathList;

    int numberofPhotos = 0;
    int currPhoto = 0;

    Image img = null;

    JLabel photodisplay;

    ImageIcon photoicn = new ImageIcon();

    public ImageEditor(String albumName){

        photodisplay = new JLabel();

        getContentPane().setLayout(new BorderLayout());


        imgpnl = new JPanel();
        
        setImage();



        butpnl = new JPanel(new GridLayout(2,1));
        autolvl = new JButton("Auto Levels");
        autocontr = new JButton("Auto Contrast");
        autolvl.addActionListener(this);
        autocontr.addActionListener(this);
        butpnl.add(autolvl);
        butpnl.add(autocontr);

        navpnl = new JPanel(new GridLayout(1, 2));

        prev = new JButton("Previous");
        next = new JButton("Next");
        prev.addActionListener(this);
        next.addActionListener(this);

        navpnl.add(prev);
        navpnl.add(next);

        imgpnl.setLayout(new FlowLayout());
        imgpnl.add(photodisplay);


        getContentPane().add(imgpnl, BorderLayout.CENTER);
        getContentPane().add(butpnl, BorderLayout.EAST);
        getContentPane().add(navpnl, BorderLayout.SOUTH);

        pack();
       setVisible(true);
    }

    /**
     * The tests compare against the button labels, since a JButton's action command defaults to
     * its text.
     */
    public void actionPerformed(ActionEvent e){
        if (e.getActionCommand().equals("Previous"))
            prevImage();
        else if(e.getActionCommand().equals("Next"))
            nextImage();
    }

    public void prevImage(){
        // With four photos, going back from index 0 gives -1, which wraps to 3.
        currPhoto--;

        if(currPhoto < 0)
            currPhoto = (numberofPhotos - 1);

        setImage();
    }

    public void nextImage(){
        // With four photos, index 3 steps to 4, which equals the count and wraps to 0; this
        // equality test holds only while currPhoto stays below numberofPhotos.
        currPhoto++;

        if(currPhoto == numberofPhotos)
            currPhoto = 0;

        setImage();
    }

    public void setImage(){
        // The negative width tells getScaledInstance to pick whatever width keeps the aspect ratio
        // at a height of 500, so a 1000x750 photo becomes about 667x500.
        img = Toolkit.getDefaultToolkit().createImage( pathList[ currPhoto ] ).getScaledInstance( -200, 500, Image.SCALE_DEFAULT);
        // The same ImageIcon is reused for every photo, so the label keeps one icon object and
        // only its image changes.
        photoicn.setImage(img);
          System.out.println("Width: " + photoicn.getIconWidth() + " Height: " + photoicn.getIconHeight() );
        photodisplay.setIcon(photoicn);

        System.out.println( img );
        System.out.println( iTell.selectedAlbum );

        repaint();
    }

}
