/*
 * Builds Cling UPnP content items from the device's MediaStore. getAudioList returns MusicTrack
 * entries for mp3 files, and getVideoList returns Movie entries for every video whose name has an
 * extension. Both walk a MediaStore cursor sorted by title and strip the external storage root
 * from each file path. Each item gets a URL under the given host address that names the file by
 * its MediaStore id plus extension instead of its real name. The storage root is read once at
 * class load and stays empty if storage was not mounted at that moment.
 */
package cz.dratemex.laradio.mediaserver.database;

import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import cz.dratemex.laradio.common.Application;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.ModelUtil;
import org.fourthline.cling.support.model.PersonWithRole;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.Movie;
import org.fourthline.cling.support.model.item.MusicTrack;

public class MediaResourceDao {

  public static final String INTENT_REQUIRED_STORAGE_PERMISSION = "INTENT_REQUIRED_STORAGE_PERMISSION";

  /**
   * Absolute external storage root, removed from each file path by replaceFirst; empty when
   * storage was unmounted at class load.
   */
  private static String storageDir = "";


  static {
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    }
  }


  public static List<Item> getAudioList(String hostAddress, String parentId) {
    List<Item> returnList = new ArrayList<>();

    // A null projection and selection fetch every column of every external audio row, ordered by
    // title.
    Cursor cur = Application.getApplication().getContentResolver().query(
      MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE);

    if (cur != null) {
      // On an empty cursor moveToFirst leaves it after the last row, so the loop never runs and an
      // empty list is returned.
      cur.moveToFirst();

      while (!cur.isAfterLast()) { // looping through all rows and adding to list

        long id = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media._ID));
        String title = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
        String author = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
        String album = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
        String path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

        // The file URI is taken from the full path before the storage prefix is removed, so the
        // import URI points at the real file.
        URI fileURI = new File(path).toURI();
        path = path.replaceFirst(storageDir, "");
        // The suffix keeps its leading separator: /Music/song.mp3 gives /song.mp3.
        String fileSuffix = path.substring(path.lastIndexOf(File.separator));
        if (!fileSuffix.contains(".")) {
          cur.moveToNext();
          continue;
        }

        String ext = fileSuffix.substring(fileSuffix.lastIndexOf("."));
        // Only extensions containing mp3 pass, so .ogg or .flac rows are skipped; every skip must
        // advance the cursor or the loop would revisit the same row forever.
        if (!ext.contains("mp3")) {
          cur.moveToNext();
          continue;
        }

        path = path.replace(fileSuffix, File.separator + id + ext);

        String mime = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
        long length = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
        long lengthMilis = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

        // Splits milliseconds into hours, minutes and seconds: 3723000 ms gives 1 hour, 123000 ms
        // left gives 2 minutes, and 3000 ms gives 3 seconds, so 01:02:03.
        String duration = String.format("%02d:%02d:%02d",
          (lengthMilis / (1000 * 60 * 60)),
          (lengthMilis % (1000 * 60 * 60) / (1000 * 60)),
          (lengthMilis % (1000 * 60) / 1000));


        // The served URL is host, audio folder, id and extension, so id 42 becomes
        // host/audio/42.mp3 and the real file name never appears.
        String uri = hostAddress + File.separator + "audio" + File.separator + id + ext;

        Res resource = new Res(mime, length, duration, null, uri);
        resource.setImportUri(fileURI);

        // A null or empty artist or album becomes an empty string so the quote-stripping replace
        // calls below cannot throw.
        if (TextUtils.isEmpty(author)) {
          author = "";
        }
        if (TextUtils.isEmpty(album)) {
          album = "";
        }
        MusicTrack item = new MusicTrack(String.valueOf(id), parentId, title.replace("'", ""), author.replace("'", ""), album.replace("'", ""),
          new PersonWithRole(author), resource);
        returnList.add(item);
        cur.moveToNext();

      }

      cur.close();
    }
    return returnList;
  }


  public static List<Item> getVideoList(String hostAddress, String parentId) {
    List<Item> returnList = new ArrayList<>();
    Cursor cur = Application.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.TITLE);
    // A null cursor returns the empty list at once instead of wrapping the loop in a check.
    if (cur == null) {
      return returnList;
    }
    cur.moveToFirst();

    while (!cur.isAfterLast()) { // looping through all rows and adding to list

      long id = cur.getLong(cur.getColumnIndex(MediaStore.Video.Media._ID));
      String title = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
      String author = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
      String path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

      path = path.replaceFirst(storageDir, "");
      String fileSuffix = path.substring(path.lastIndexOf(File.separator));
      // A file without an extension is skipped, as in the audio list.
      if (!fileSuffix.contains(".")) {
        cur.moveToNext();
        continue;
      }
      // Unlike audio, every other row is kept here; /Movies/clip.mp4 with id 7 becomes
      // /Movies/7.mp4 in the URL.
      String ext = fileSuffix.substring(fileSuffix.lastIndexOf("."));
      path = path.replace(fileSuffix, File.separator + id + ext);
      String mime = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
      long length = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
      long lengthMilis = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

      // Duration here comes from Cling's ModelUtil rather than the hand-built format used for
      // audio.
      String duration = ModelUtil.toTimeString(lengthMilis);

      // Unlike audio, the URL keeps the storage-relative directory path and adds the id-based file
      // name to it.
      String uri = hostAddress + File.separator + "video" + File.separator + path;

      Res resource = new Res(mime, length, duration, null, uri);
      // Title and artist are passed unchanged, with no quote stripping or empty-string default as
      // in the audio list.
      Movie item = new Movie(String.valueOf(id), parentId, title, author, resource);
      returnList.add(item);
      cur.moveToNext();

    }

    cur.close();
    return returnList;
  }

}
