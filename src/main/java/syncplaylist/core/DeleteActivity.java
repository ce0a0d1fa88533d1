/*
 * Deletes a list of files one by one on whatever thread runs it, while showing its state on a
 * TransferPanel. run registers a listener on the panel's abort button and marks the panel as
 * deleting. It then deletes until the list ends or the panel's error flag is set, and waits for
 * the last file to vanish. The error flag is the shared stop signal: both the abort listener and
 * any exception during deletion set it. getCurrent and getTarget let other code read progress
 * while run is going.
 */
package syncplaylist.core;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import syncplaylist.FileUtility;
import syncplaylist.SimpleConsoleLogger;

/** loops through a list of files and deletes them */

public class DeleteActivity implements Runnable
{
    private static final boolean LOG_ON = true;
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);


    /**
     * target is fixed to the list size here; the list is kept by reference, not copied.
     */
    public DeleteActivity(ArrayList<File> fs, TransferPanel panel)
    {
        this.panel = panel;
        files = fs;
        current = 0;
        target = fs.size();
    }

    public int getTarget()
    {
        return target;
    }
    
    public int getCurrent()
    {
        return current;
    }
    
    /**
     * Progress counts from 1: while the third file is being deleted current is 3, and it equals
     * target once the last file is reached.
     */
    @Override
    public void run()
    {
        LOG.info("Delete Run Started");
        addAbortListener();
        panel.setCopyState(true);
        panel.setDeleting(true);
        panel.getTransferStatus().setBackground(Color.MAGENTA);
        panel.getTransferStatus().setText(TransferPanel.STATUS_DELETE);
        try
        {
            // An empty list skips both the loop and the wait, which would otherwise call
            // files.get(-1).
            if (!files.isEmpty())
            {
                // The error flag is checked before each file, so an abort stops the loop before
                // the next delete.
                for (int i = 0; i < files.size() && !panel.getError(); i++)
                {
                    current = i + 1;
                    FileUtility.deleteFile(files.get(i));
                }

/** wait for last file that is supposed to be deleted to actually vanish */
                while (!panel.getError() && files.get(files.size() - 1).exists());
            }
        }
        catch (Exception e)
        {
            LOG.log(Level.WARNING, "Delete Error: {0}", e.getMessage());
            panel.setError(true);
            // extract error message (a little awkward, but works)
            String err = e.toString();
            // Keeps only the text after the last colon of the exception string, so
            // "java.io.IOException: Access denied" becomes " Access denied".
            err = err.substring(err.lastIndexOf(":") + 1, err.length());
            JOptionPane.showMessageDialog(panel.getParent(), 
                    "Could Not Delete A File - Operation Canceled\nThe following Error occured: \n\n"+err, 
                    "Delete Error",JOptionPane.WARNING_MESSAGE);
            abortTransfer();
        }
        removeAbortListener();
        panel.getAbortButton().removeActionListener(abortListener);
        // Both the normal and the failed path reach this point, because the catch block falls
        // through; the panel is told deletion is done either way.
        panel.setDeleteActivityDone(true);
        panel.setDeleting(false);
        LOG.info("Delete Run Done");        
    }
    
            
/** transfer was disrupted */
    private void abortTransfer()
    {
        // The listener is removed first, so further clicks after a cancel trigger nothing more.
        removeAbortListener();
        panel.setDeleting(false);
        panel.setError(true);
        panel.getTransferStatus().setText(TransferPanel.STATUS_ABORT);
        panel.getTransferStatus().setBackground(Color.GREEN);
        panel.setCopyState(false);
    }
    
/** adds a listener to the cancel button while the thread is running */
    private void addAbortListener()
    {
        panel.getAbortButton().addActionListener(abortListener);
    }

    
/** removes the listener added while the thread is running */
    private void removeAbortListener()
    {
        for (ActionListener listener : panel.getAbortButton().getActionListeners())
        {
            // Listeners are compared by identity, so only this activity's own listener is removed
            // and any others on the shared button stay.
            if (listener == abortListener)
                panel.getAbortButton().removeActionListener(abortListener);
        }
    }
    
    
    private class DeletingAbortListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent evt)
        {
            // This runs on the Swing event thread while run may still be in its loop; the error
            // flag set here is what ends that loop.
            panel.setError(true);
            abortTransfer();
        }
    }
    
    private void debugWait()
    {
        try
        {
            Thread.sleep(1000);
        }
        catch(InterruptedException e)
        {     
        }
    }
    
    
    private final TransferPanel panel;
    private final ArrayList<File> files;
    private final DeletingAbortListener abortListener = new DeletingAbortListener();
    /**
     * Marked volatile so a reader on another thread sees the latest progress value.
     */
    private volatile int current;
    private final int target;
}
