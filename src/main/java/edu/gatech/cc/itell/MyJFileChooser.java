/*
 * Turns a file chooser into a panel that can be embedded in another window rather than shown as a
 * dialog. getDialog sets the approve text, builds the pane through createPane and rescans the
 * directory. createPane hides the control buttons and runs customizeFileChooser, which hides the
 * name field, two labels, most combo boxes and the toggle buttons. It then adds a MediaFilter and
 * an ImagePreview accessory and places the chooser in a BorderLayout panel. returnValue is reset
 * to ERROR_OPTION on each getDialog call.
 */
package edu.gatech.cc.itell;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class MyJFileChooser
    extends JFileChooser{

   private JPanel dialog=null;

   private int returnValue=JFileChooser.ERROR_OPTION;

    public MyJFileChooser(){
       super();
    }

    public JComponent getDialog( Component parent, String approveButtonText ) throws HeadlessException{
       if( approveButtonText!=null )
       {
          // A non-null text switches to a custom dialog type so this label is used; a null text
          // keeps the current type and label.
          setApproveButtonText( approveButtonText );
          setDialogType( CUSTOM_DIALOG );
       }
       // createPane always returns a JPanel, which is what makes this cast hold.
       dialog = (JPanel) createPane(parent);
       returnValue=JFileChooser.ERROR_OPTION;

       rescanCurrentDirectory();

       return dialog;
    }

    protected JComponent createPane(Component parent) throws HeadlessException {
        String title = getUI().getDialogTitle(this);
        getAccessibleContext().setAccessibleDescription(title);

        JPanel contentPane = new JPanel(new FlowLayout());
        contentPane.setComponentOrientation(this.getComponentOrientation());
        contentPane.setLayout(new BorderLayout());

        // The approve and cancel buttons are hidden before the tree walk below.
        setControlButtonsAreShown(false);

        System.out.println("createPane:buttonsShown: " + getControlButtonsAreShown());

        System.out.println("this: " + this);

        // customizeFileChooser returns the container it was given, so fc is this chooser itself.
        JFileChooser fc = (JFileChooser) customizeFileChooser(this);

        fc.setBorder(BorderFactory.createLineBorder(Color.BLACK));

       fc.setFileFilter(new MediaFilter());
       fc.setAccessory(new ImagePreview(fc));

        contentPane.add(fc, BorderLayout.CENTER);

        return contentPane;
    }

    /**
     * Walks the tree depth first. A component with no children is returned as it is, and a
     * container is returned after each of its children has been walked and checked. So every
     * descendant is tested once, after its own children. Each test acts on the value returned by
     * the recursive call, which is always that same child.
     */
    public static Container customizeFileChooser(Container c) {
        int n = c.getComponentCount();
        System.out.println("Component Count: " + n);

        if ( n <= 0) {
            System.out.println("Hit bottom of tree, returning the component: " + c.getClass());
            return c;
        }

        else{
            System.out.println("Container has components, recursing");
            Container cont = null;
            Component comp = null;
            Component[] comps = c.getComponents();

            for (int i = 0; i < n; i++) {
                System.out.println("i: " + i);

                cont = customizeFileChooser((Container) comps[i]);
                comp = cont;

                System.out.println("Component returned from bottom of tree: " + cont.getClass());

                if( cont instanceof JTextField )
                    ((JTextField)cont).setVisible(false);

                // Only labels whose text exactly matches one of these two strings are hidden;
                // other labels stay visible.
                if( cont instanceof JLabel )
                    if( ((JLabel)cont).getText().equals("File Name:") || ((JLabel)cont).getText().equals("Files of Type:") )
                            ((JLabel)cont).setVisible(false);

                //the component checker still needs more logic for getting
                //rid of the top combo-box
                if( cont instanceof JComboBox){
                    System.out.println("cont: " + cont);
                    System.out.println("cont class: " + cont.getClass());

                    // getClass().toString() puts "class " before the name, so only a combo box of
                    // exactly this class stays visible and every other combo box is hidden.
                    if (!comp.getClass().toString().equals(
                        "class javax.swing.plaf.metal.MetalFileChooserUI$1")){
                        System.out.println("Found instance of MetalFileChooserUI$3");
                        comp.setVisible(false);
                    }
                }

                if( cont instanceof JToggleButton)
                    ((JToggleButton)cont).setVisible(false);

            }
            return c;
        }
    }

    public static void main(String[] args) {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        });
    }

    protected static void createAndShowGUI(){
       //Create and set up the window.
      JFrame frame = new JFrame("MyFileChooser Test");

      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

      MyJFileChooser fc = new MyJFileChooser();

      JComponent newContentPane = new JPanel(new FlowLayout());

      newContentPane.add(fc.getDialog(newContentPane, "OK"), BorderLayout.EAST);

      newContentPane.setOpaque(true); //content panes must be opaque
      frame.setContentPane(newContentPane);

      //Display the window.
      frame.pack();
      frame.setVisible(true);
    }
}
