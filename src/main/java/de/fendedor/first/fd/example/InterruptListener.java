/*
 * Action handler that calls interrupt on the thread given at construction each time its action
 * fires.
 */
package de.fendedor.first.fd.example;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InterruptListener implements ActionListener
{
	InterruptListener(SquarePlacement sp, Thread st)
    {
       placement = sp;
       solvingThread = st;
    }

    public void actionPerformed(ActionEvent event)
    {
	// This only sets the thread's interrupt flag.
	solvingThread.interrupt();
    }
	
	private final Thread solvingThread;
	private final SquarePlacement placement;
}
