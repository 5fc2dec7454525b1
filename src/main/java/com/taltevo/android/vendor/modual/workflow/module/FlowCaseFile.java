package com.taltevo.android.vendor.modual.workflow.module;

import com.taltevo.rest.flow.FlowCaseFileDTO;

import java.util.ArrayList;

/**
 * The JSON value of a file field in a flow case.
 */
public class FlowCaseFile {
    private ArrayList<FlowCaseFileDTO> files;

    public ArrayList<FlowCaseFileDTO> getFiles() {
        return files;
    }
}
