/*
 * Sorts known file extensions into groups by kind, such as compressed, office document, text, PDF,
 * EPUB, web page, picture, audio and video. Every entry is lowercase with its leading dot, so an
 * extension being matched must be in that form.
 */
package com.taltevo.android.oa.filemanager.utils;

/**
 * The file extensions (with their dot) the file manager tells apart, by kind.
 */
public interface IFileManagerSupportExt {
    String[] FILE_EXT_COMPRESSED_ARRAY = {".zip", ".rar", ".7z", ".tar", ".gz"};
    String[] FILE_EXT_DOCUMENT_ARRAY = {".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx"};
    String[] FILE_EXT_TEXT_ARRAY = {".txt", ".log", ".xml", ".json"};
    String[] FILE_EXT_PDF_ARRAY = {".pdf"};
    String[] FILE_EXT_EPUB_ARRAY = {".epub"};
    String[] FILE_EXT_WEB_ARRAY = {".htm", ".html"};
    String[] FILE_EXT_PICTURE_ARRAY = {".jpg", ".jpeg", ".png", ".gif", ".bmp"};
    String[] FILE_EXT_AUDIO_ARRAY = {".mp3", ".wav", ".amr", ".aac", ".m4a"};
    String[] FILE_EXT_VEDIO_ARRAY = {".mp4", ".3gp", ".avi", ".mov", ".mkv"};
    /**
     * Holds the kind arrays themselves in a fixed order, so an index into it identifies a kind.
     * For example, index 6 is the picture group. Reordering this list changes what every index
     * means.
     */
    String[][] FILE_EXT_ARRAY = {FILE_EXT_COMPRESSED_ARRAY, FILE_EXT_DOCUMENT_ARRAY, FILE_EXT_TEXT_ARRAY,
            FILE_EXT_PDF_ARRAY, FILE_EXT_EPUB_ARRAY, FILE_EXT_WEB_ARRAY, FILE_EXT_PICTURE_ARRAY,
            FILE_EXT_AUDIO_ARRAY, FILE_EXT_VEDIO_ARRAY};
}
