/*
 * Reads video data from the platform MediaStore and builds video thumbnails, asks the media
 * scanner to index a file, and opens a video in an external player. The instance methods use the
 * Context given to the constructor, while the static overloads take a Context or ContentResolver
 * directly. To get a thumbnail, the code looks up the video's MediaStore id by its file path and
 * asks MediaStore for the stored thumbnail. It falls back to decoding a frame from the file with
 * ThumbnailUtils when the video is not indexed, has no id, or MediaStore returns no bitmap.
 */
package com.taltevo.android.gallery.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.taltevo.android.developer.ELog;
import com.taltevo.android.gallery.module.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoUtil {
    /**
     * Supplies the ContentResolver for the queries and sends the scanner broadcast in updateMedia.
     */
    private Context mContext;
    /**
     * 构造函数
     *
     * @param context
     */
    public VideoUtil(Context context) {
        mContext=  context;
    }

    /**
     * 获得所有视频列表
     *
     * @return
     */
    public List<VideoInfo> getVideoList() {

        List<VideoInfo> listVideo = new ArrayList<>();
        /*数据库相关准备*/
        String[] videoColumns = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        ContentResolver contentResolver = mContext.getContentResolver();
        // There is no selection, so every video in external storage is returned, newest first by
        // date taken.
        Cursor cursor = contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumns,
                null, null, " datetaken desc ");
        // When the query fails or finds no rows, the method returns null rather than an empty
        // list, so callers must check for null.
        if (cursor == null || cursor.getCount() == 0) {
            /*如果没有找到*/
            listVideo = null;
            if (cursor != null) {
                cursor.close();
            }
        } else {
            /*只要结果集不空*/
            if (cursor.moveToFirst()) {
                // The do/while runs after moveToFirst so the first row is read before the cursor
                // advances.
                do {
                    /*将数据库中每一条信息都变成VideoInfo然后放進videolist中*/
                    VideoInfo videoInfo = new VideoInfo();
                    // getColumnIndexOrThrow throws IllegalArgumentException for a column missing
                    // from the projection; every column read here is listed in videoColumns.
                    videoInfo.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                    videoInfo.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
                    videoInfo.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
                    videoInfo.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)));
                    videoInfo.setBucketDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)));
                    listVideo.add(videoInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return listVideo;
    }


    /**
     * 用于下面方法参数
     *
     * @return
     */
    public Bitmap getVideoThumbnail(String uriPath) {
        // Uses the constructor's context to reach the ContentResolver overload.
        ContentResolver cr = mContext.getContentResolver();
        return getVideoThumbnail(cr, uriPath);
    }

    /**
     * 自动获得缩略图
     *
     * @param context
     * @param path
     * @return
     */
    public static Bitmap getVideoThumbnail(Context context, String path) {
        ContentResolver cr = context.getContentResolver();
        return getVideoThumbnail(cr, path);
    }

    /**
     * 自动从源video文件获得缩略图
     *
     * @param cr
     * @param path
     * @return
     */
    public static Bitmap getVideoThumbnail(ContentResolver cr, String path) {
        Bitmap bitmap = null;
        // RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888, so a 96x96 thumbnail
        // takes about 18 KB rather than 36 KB. These options reach only the MediaStore thumbnail
        // call.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        String[] projection = new String[]{MediaStore.Video.Media._ID};
        String where = MediaStore.Video.Media.DATA + " = ?";
        // The path is bound as a selection argument, so only a row whose DATA equals it exactly
        // matches. String.valueOf turns a null path into the text "null".
        String[] whereArgs = new String[]{String.valueOf(path)};
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, where, whereArgs, null);
        // When no row matches the path, the file is not indexed, so a MINI_KIND frame is decoded
        // straight from the file.
        if (cursor == null || cursor.getCount() == 0) {
            ELog.d("VideoUtil", "cursor == null || cursor.getCount() == 0, return ThumbnailUtils.createVideoThumbnail");
            if (cursor != null) {
                cursor.close();
            }
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            cursor.moveToFirst();
            String video_id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            if (video_id == null) {
                ELog.d("VideoUtil", "videoId == null, return ThumbnailUtils.createVideoThumbnail");
                cursor.close();
                bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            } else {
                // The cursor is closed before the id is parsed and the thumbnail is fetched, so it
                // is released on this branch too.
                cursor.close();
                long videoId = Long.parseLong(video_id);
                ELog.d("VideoUtil", "videoId = " + videoId +"; MediaStore.Video.Thumbnails.getThumbnail");
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Images.Thumbnails.MINI_KIND, options);

                // When MediaStore gives no thumbnail for the id, the method falls back to decoding
                // the file.
                if (bitmap == null) {
                    bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                }
            }

        }
        return bitmap;
    }

    /**
     * 这个函数的用途是获得路径的视频的某一帧并按宽高缩放
     * 参数1：视频路径
     * 参数2：视频帧宽
     * 参数3：视频帧高
     * 参数4：获得那个kind的frame
     *
     * @param videoPath
     * @param width
     * @param height
     * @param kind
     * @return
     */
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height,
                                           int kind) {
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        // extractThumbnail scales and centre-crops the frame to exactly width by height.
        // OPTIONS_RECYCLE_INPUT recycles the intermediate frame, so only the returned bitmap stays
        // in use.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * 设置视频缩略图
     *
     * @param imageView
     * @param path
     */
    public void setVideoThumbnail(ImageView imageView,
                                  String path) {
        // Shows a MICRO_KIND frame cropped to 60x60 pixels.
        Bitmap bitmap = getVideoThumbnail(path, 60, 60,
                MediaStore.Images.Thumbnails.MICRO_KIND);
        imageView.setImageBitmap(bitmap);
    }


    /**
     * 视频拍摄完毕时，通知图库更新
     * 参数：拍摄视频的File
     */
    public void updateMedia(Context context, File file) {
        // This asks the media scanner to index the file so it appears in the gallery and in
        // getVideoList. The Uri is a file Uri built from the file and sent through mContext.
        Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent2.setData(uri);
        mContext.sendBroadcast(intent2);
    }

    /**
     * 播放视频
     */
    public static void playVideo(Context context, String filePath) {
        Uri uri = Uri.parse(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type is always video/mp4 whatever the file holds, so the system offers apps
        // registered for that type. startActivity throws ActivityNotFoundException when none
        // exists, and it is not caught here.
        intent.setDataAndType(uri, "video/mp4");
        context.startActivity(intent);
    }


}
