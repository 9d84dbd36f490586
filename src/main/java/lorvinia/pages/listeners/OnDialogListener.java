/*
 * Callback receiving the dialog that is being closed.
 */
package lorvinia.pages.listeners;

import psd.lg0311.DialogAdapter;

public interface OnDialogListener {
	void onClose(DialogAdapter ctx);
}
