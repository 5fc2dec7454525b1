package com.taltevo.rest.organization.pm;

/**
 * Names the application a notice carries: what it is for and who made it (the fields of the
 * notice's QuestionMetaObject of the same names).
 */
public class GetRequestInfoCommand {
    private Long resourceId;
    private Long requestorUid;
}
