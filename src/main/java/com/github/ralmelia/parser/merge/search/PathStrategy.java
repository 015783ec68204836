/*
 * Maps a file to a Uri; each implementer decides the form of the Uri.
 */
package com.github.ralmelia.parser.merge.search;

import android.net.Uri;

import java.io.File;

interface PathStrategy {
    Uri getUriForFile(File file);
}
