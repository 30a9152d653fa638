/*
 * Flags URIs that point into the app's own data directory. Both checks run on the path after '.'
 * and '..' segments are resolved.
 */
package app.notes;

import android.net.Uri;
import android.text.TextUtils;

import com.sylalor.colornote.ColorNote;

import java.util.ArrayList;
import java.util.List;

public class UriGuard {
  // Only files below the app's send folders may be requested from its data directory.
  public static boolean isIllegalFileRequest(Uri uri) {
    String path = uri.getPath();
    if (path != null) {
      path = normalizePath(path);
    }

    // Only paths under /root/data that name the package are checked. The text after the first
    // occurrence of the package name must begin with a send folder:
    // /root/data/data/com.example.notepad.app/files/send/a.png leaves /files/send/a.png and
    // passes.
    if (path != null && path.startsWith("/root/data")) {
      String relativePath = "com.example.notepad.app";
      if (path.contains(relativePath)) {
        String p = path.substring(path.indexOf(relativePath) + relativePath.length());
        if (!p.startsWith("/cache/send") && !p.startsWith("/files/send")) {
          ColorNote.log("Illegal file request : " + uri + "," + p);
          return true;
        }
      }
    }

    return false;
  }

  public static boolean isUnsafeUri(Uri uri) {
    if (uri == null) {
      return false;
    }

    String path = uri.getPath();
    String authority = uri.getHost();
    // A null URI is reported as not unsafe, but a URI with an empty or missing path is reported as
    // unsafe.
    if (TextUtils.isEmpty(path)) {
      return true;
    }
    path = normalizePath(path);

    String relativePath = "com.example.notepad.app";
    if ("file".equals(uri.getScheme())) {

      if (path.startsWith("/data")) {
        if (path.contains(relativePath)) {
          return true;
        }
      }

    } else if ("content".equals(uri.getScheme())) {
      if ("note.example.provider.fileprovider".equals(authority)) {
        if (path.startsWith("/root/data/")) {
          if (path.contains(relativePath)) {
            return true;
          }
        }
      }
    }

    return false;
  }

  private static String normalizePath(String path) {
    List<String> segments = new ArrayList<String>();
    // Empty segments from repeated slashes and '.' are dropped. '..' removes the previous segment,
    // or nothing at the root, so /a/./b/../c becomes /a/c and an empty path becomes /.
    for (String segment : path.split("/")) {
      if (segment.isEmpty() || ".".equals(segment)) {
        continue;
      }
      if ("..".equals(segment)) {
        if (!segments.isEmpty()) {
          segments.remove(segments.size() - 1);
        }
      } else {
        segments.add(segment);
      }
    }
    return "/" + TextUtils.join("/", segments);
  }
}
