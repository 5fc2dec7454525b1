/*
 * Maps the two content kinds to lowercase string codes and back again. fromCode returns null for a
 * null code or one matching neither constant.
 */
package com.taltevo.rest.filemanagement;

public enum FileContentType {
    FOLDER("folder"),
    FILE("file");

    private String code;

    FileContentType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Case-sensitive linear scan: "folder" gives FOLDER, while "Folder" gives null.
     */
    public static FileContentType fromCode(String code) {
        if (code != null) {
            for (FileContentType t : values()) {
                if (t.code.equals(code)) {
                    return t;
                }
            }
        }
        return null;
    }
}
