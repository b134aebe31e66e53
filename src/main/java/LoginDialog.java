/*
 * Builds the modal, always-on-top login dialog as a GridBagLayout grid of labelled text fields
 * above a Connect and Cancel button panel. Host and port are prefilled from the viewer's document
 * base and "port" parameter, and only when that lookup throws are they added as editable rows.
 * Enter in the password field and the Connect button share one LoginSubmitListener, which later
 * reads hostField, portField and the user and password fields. Cancel gets a LoginCancelListener.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

class LoginDialog extends Dialog {
    final TextField hostField;
    final TextField portField;
    final DvrLiveViewer viewer;

    /** Create the dialog */
    public LoginDialog(DvrLiveViewer viewer, Frame parent) {
        super(parent, "Login...", true);
        hostField = new TextField(20);
        portField = new TextField(5);
        this.viewer = viewer;
        // Set layout for dialog
        GridBagConstraints g = new GridBagConstraints();
        setLayout(new GridBagLayout());
        // Equal weights let every cell share spare space when the dialog grows.
        g.weightx = 1; g.weighty = 1;
        // Add controls to window
        int yPos = 0;
        g.gridx = 0; g.gridy = yPos; g.gridwidth = 1; g.fill = GridBagConstraints.NONE;
        // If getDocumentBase or getParameter throws, the host and port rows are added so the user
        // can type them. Otherwise the fields keep the fetched values but are never shown.
        try {
            String host = viewer.getDocumentBase().getHost();
            hostField.setText(host);
            String port = viewer.getParameter("port");
            portField.setText(port);
        }
        catch (Exception ex) {
            // Output a field to enter host name
            g.fill = GridBagConstraints.HORIZONTAL;
            add(new Label("IP Addr:", Label.RIGHT), g);
            g.insets = new Insets(0, 5, 0, 10);
            // REMAINDER makes the field the last cell of its row.
            g.gridx = GridBagConstraints.RELATIVE; g.gridwidth = GridBagConstraints.REMAINDER; g.fill = GridBagConstraints.HORIZONTAL;
            add(hostField, g);
            yPos++;
            // Output a field to enter port
            g.insets = new Insets(0, 0, 0, 0);
            g.gridx = 0; g.gridy = yPos; g.gridwidth = 1; g.fill = GridBagConstraints.HORIZONTAL;
            add(new Label("Port:", Label.RIGHT), g);
            g.insets = new Insets(0, 5, 0, 10);
            g.gridx = GridBagConstraints.RELATIVE; g.gridwidth = 1; g.fill = GridBagConstraints.HORIZONTAL;
            add(portField, g);
            yPos++;
        }
        // Output a field to enter user name
        g.weightx = 1; g.weighty = 1;
        g.gridx = 0; g.gridy = yPos; g.gridwidth = 1; g.insets = new Insets(0, 0, 0, 0); g.fill = GridBagConstraints.HORIZONTAL;
        add(new Label("User:", Label.RIGHT), g);
        // The user field still lands on the User row, because g.gridy is not reassigned until the
        // next row is laid out.
        yPos++;
        TextField userField = new TextField(20);
        g.insets = new Insets(0, 5, 0, 10);
        g.gridx = GridBagConstraints.RELATIVE; g.gridwidth = GridBagConstraints.REMAINDER; g.fill = GridBagConstraints.HORIZONTAL;
        add(userField, g);
        yPos++;
        // Output a field to enter user password
        g.insets = new Insets(0, 0, 0, 0);
        g.gridx = 0; g.gridy = yPos; g.gridwidth = 1; g.fill = GridBagConstraints.HORIZONTAL;
        add(new Label("Pass:", Label.RIGHT), g);
        TextField passField = new TextField(20);
        g.insets = new Insets(0, 5, 0, 10);
        g.gridx = GridBagConstraints.RELATIVE; g.gridwidth = 1; g.fill = GridBagConstraints.HORIZONTAL;
        add(passField, g);
        // Masks typed characters in the password field.
        passField.setEchoChar('*');
        // One listener instance serves both the Enter key and the Connect button, so both submit
        // the same way.
        final LoginSubmitListener submitAction = new LoginSubmitListener(this, viewer, userField, passField);
        passField.addActionListener(submitAction);
        yPos++;
        // Output the button controls
        g.insets = new Insets(0, 0, 0, 0);
        g.gridx = 0; g.gridy = yPos; g.gridwidth = GridBagConstraints.REMAINDER; g.fill = GridBagConstraints.BOTH;
        Panel buttonPanel = new Panel();
        Button submitButton = new Button("Connect");
        buttonPanel.add(submitButton);
        submitButton.addActionListener(submitAction);
        Button cancelButton = new Button("Cancel");
        buttonPanel.add(cancelButton);
        cancelButton.addActionListener(new LoginCancelListener(this, viewer));
        add(buttonPanel, g);

        String osName = System.getProperty("os.name");
        // Only on Mac OS is a WaitDialogWindowListener attached; it runs when the dialog is first
        // opened.
        if (osName.contains("Mac")) {
            addWindowListener(new WaitDialogWindowListener(this, viewer, parent));
        }
        // Pack and center
        pack();
        setResizable(false);
        setAlwaysOnTop(true);
        // Centering after pack uses the packed size of the dialog.
        viewer.centerWindow(this, parent);
    }

}
