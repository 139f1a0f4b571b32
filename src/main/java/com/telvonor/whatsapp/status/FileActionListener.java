/*
 * Receives a grid tile's remove, open and save taps, passing the file plus its position or view
 * holder.
 */
package com.telvonor.whatsapp.status;

import java.io.File;

interface FileActionListener {

    void onRemoveClick(File file, int position);

    void onOpenStatus(File file, final int position, StatusFragment.StatusAdapter.StatusViewHolder holder);

    void onSaveClick(File file, StatusFragment.StatusAdapter.StatusViewHolder holder);

}
