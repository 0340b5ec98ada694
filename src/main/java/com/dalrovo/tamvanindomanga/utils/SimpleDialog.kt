/*
 * Builds and shows AlertDialogs titled "Perhatian" for the given context: one with a single OK
 * that only dismisses, one with an OK/BATAL pair, and one with a single OK that runs a listener.
 */
package com.dalrovo.tamvanindomanga.utils

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog

class SimpleDialog constructor(var context: Context) {

    fun createAndShowDialog(message: String) {
        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setTitle("Perhatian")
        alertDialog.setMessage(message)
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK") { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        alertDialog.show()
    }

    fun createShowAndListenerYesNo(message: String, listenerOK: DialogInterface.OnClickListener, listenerBATAL: DialogInterface.OnClickListener) {
        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setTitle("Perhatian")
        alertDialog.setMessage(message)
        // The positive and negative buttons run the caller's listeners, and AlertDialog dismisses
        // itself after either click.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", listenerOK)
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "BATAL", listenerBATAL)
        alertDialog.show()
    }

    fun createShowAndListener(message: String, listener: DialogInterface.OnClickListener) {
        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setTitle("Perhatian")
        alertDialog.setMessage(message)
        // Uses the neutral slot, as createAndShowDialog does, but on OK runs the caller's listener
        // instead of a plain dismiss.
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", listener)
        alertDialog.show()
    }

}
