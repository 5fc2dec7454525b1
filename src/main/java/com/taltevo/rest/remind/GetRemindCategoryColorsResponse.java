/*
 * Lists colour strings as given, and nothing here assigns the list.
 */
package com.taltevo.rest.remind;

import java.util.List;

public class GetRemindCategoryColorsResponse {
    private List<String> colours;

    public List<String> getColours() {
        return colours;
    }
}
