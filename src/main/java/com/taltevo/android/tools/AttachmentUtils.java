/*
 * Classifies attachments by the extension at the end of a name or URL, and sends a tap on one to
 * the right screen. getAttachmentTypeImageResId and showAttachmentInfo both rely on
 * isAttachmentImage for the image case; the first lower-cases its input beforehand, the second
 * passes the stored name unchanged. An image whose file already exists in FileManager.getFilesDir
 * is opened in the image viewer, and anything else goes to AttachmentInfoActivity.
 */
package com.taltevo.android.tools;

import android.content.Context;

import com.taltevo.android.R;
import com.taltevo.android.gallery.ImageViewerActivity;
import com.taltevo.android.gallery.module.Image;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.vendor.modual.attachment.AttachmentInfoActivity;
import com.taltevo.rest.yellowPage.AttachmentDTO;

import java.io.File;

public class AttachmentUtils {

    /**
     * 获取附件图标id
     */
    public static int getAttachmentTypeImageResId(String attachmentUrl) {
        // Starts from the generic icon, so input that Utils.isNullString rejects, or an unknown
        // extension such as ".zip", keeps it.
        int versionIconImageResId = R.drawable.ic_file_other;
        if (!Utils.isNullString(attachmentUrl)) {
            // Trimming and lower-casing first lets " Report.DOCX " match ".docx", and
            // isAttachmentImage below needs this because it compares case by case.
            attachmentUrl = attachmentUrl.trim().toLowerCase();
            if (attachmentUrl.endsWith(".doc") || attachmentUrl.endsWith(".docx")) {
                versionIconImageResId = R.drawable.ic_file_word;
            } else if (attachmentUrl.endsWith(".xls") || attachmentUrl.endsWith(".xlsx")) {
                versionIconImageResId = R.drawable.ic_file_xls;
            } else if (attachmentUrl.endsWith(".ppt") || attachmentUrl.endsWith(".pptx")) {
                versionIconImageResId = R.drawable.ic_file_ppt;
            } else if (attachmentUrl.endsWith(".pdf")) {
                versionIconImageResId = R.drawable.ic_file_pdf;
            } else if (isAttachmentImage(attachmentUrl)) {
                versionIconImageResId = R.drawable.ic_file_image;
            }
        }

        return versionIconImageResId;
    }

    /**
     * 是否为附件类型的图片
     * [.jpg|.jpeg|.bmp|.tiff|.gif|.pcx|.tga|.exif|.fpx|.svg|.ai|.png]
     */
    public static boolean isAttachmentImage(String originalAttachmentUrl) {
        // Matches lower-case suffixes only, so "photo.JPG" yields false when the caller has not
        // lower-cased it.
        if (!Utils.isNullString(originalAttachmentUrl)
                && (originalAttachmentUrl.endsWith(".jpg") || originalAttachmentUrl.endsWith(".jpeg")
                || originalAttachmentUrl.endsWith(".bmp") || originalAttachmentUrl.endsWith(".tiff")
                || originalAttachmentUrl.endsWith(".gif") || originalAttachmentUrl.endsWith(".pcx")
                || originalAttachmentUrl.endsWith(".tga") || originalAttachmentUrl.endsWith(".exif")
                || originalAttachmentUrl.endsWith(".fpx") || originalAttachmentUrl.endsWith(".svg")
                || originalAttachmentUrl.endsWith(".ai") || originalAttachmentUrl.endsWith(".png"))) {
            return true;
        }
        return false;
    }

    public static boolean showAttachmentInfo(Context context, AttachmentDTO attachmentDTO, int image) {
        if (attachmentDTO != null) {
            // The cached copy is looked up by the bare attachment name in the app files directory,
            // and the viewer opens only if that file exists.
            if (isAttachmentImage(attachmentDTO.getName()) && !Utils.isNullString(attachmentDTO.getName())) {
                //使用缓存的图片
                File file = new File(FileManager.getFilesDir(context), attachmentDTO.getName());
                if (file.exists()) {
                    ImageViewerActivity.activeActivity(context, new Image(attachmentDTO.getName(), file.getPath()));
                    return true;
                }
            }
            // Reached for non-images and for images with no local copy, and the method still
            // returns true.
            AttachmentInfoActivity.actionActivity(context, attachmentDTO, image);
        } else {
            // A null attachment opens nothing; this is the only path that returns false.
            return false;
        }
        return true;
    }
}
