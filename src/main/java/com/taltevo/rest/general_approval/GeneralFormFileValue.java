/*
 * Holds the list of GeneralFormFileValueDTO entries attached as a file field's value.
 */
package com.taltevo.rest.general_approval;

import java.util.List;

public class GeneralFormFileValue {
    private List<GeneralFormFileValueDTO> files;

    public List<GeneralFormFileValueDTO> getFiles() {
        return files;
    }
}
