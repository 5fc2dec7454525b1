package com.taltevo.android.rest.enterprise;
public class ListUserRelatedEnterprisesRequest {}
