package com.calvimex.appbase.utils;

import com.calvimex.appbase.R;

import java.util.Locale;

/**
 * Kinds of file, told apart by the extension of a name, path or URL.
 */
public class FileTypeUtils {

    /**
     * type is the code stored with a file (1 image, 2 video, ...); icon is the drawable shown for it.
     */
    public enum FileType {
        OTHER(0, R.mipmap.file_type_other),
        IMAGE(1, R.mipmap.file_type_image, "jpg", "jpeg", "png", "gif", "bmp", "webp"),
        VIDEO(2, R.mipmap.file_type_video, "mp4", "3gp", "avi", "mov", "mkv", "wmv", "flv"),
        AUDIO(3, R.mipmap.file_type_audio, "mp3", "aac", "amr", "wav", "m4a", "ogg", "pcm"),
        WORD(4, R.mipmap.file_type_word, "doc", "docx", "wps"),
        EXCEL(5, R.mipmap.file_type_excel, "xls", "xlsx", "csv"),
        PPT(6, R.mipmap.file_type_ppt, "ppt", "pptx"),
        PDF(7, R.mipmap.file_type_pdf, "pdf"),
        TXT(8, R.mipmap.file_type_txt, "txt", "log"),
        ZIP(9, R.mipmap.file_type_zip, "zip", "rar", "7z", "tar", "gz");

        public final int type;
        public final int icon;
        private final String[] extensions;

        FileType(int type, int icon, String... extensions) {
            this.type = type;
            this.icon = icon;
            this.extensions = extensions;
        }
    }

    /**
     * The text after the last dot of the last path segment, lower-cased and without any URL query:
     * "a/b.JPG?x=1" gives "jpg"; "" when there is none.
     */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * Takes a file name, a path, a URL or a bare extension ("png").
     */
    public static FileType getFileType(String nameOrExtension) {
        if (nameOrExtension == null) {
            return FileType.OTHER;
        }
        String extension = nameOrExtension.contains(".") || nameOrExtension.contains("/")
                ? getExtension(nameOrExtension) : nameOrExtension.toLowerCase(Locale.ROOT);
        for (FileType fileType : FileType.values()) {
            for (String candidate : fileType.extensions) {
                if (candidate.equals(extension)) {
                    return fileType;
                }
            }
        }
        return FileType.OTHER;
    }

    public static int getType(FileType fileType) {
        return fileType.type;
    }

    public static int getTypeWithFileName(String name) {
        return getType(getFileType(name));
    }

    public static int getFileTypeIconWith(String name) {
        return getFileType(name).icon;
    }
}
