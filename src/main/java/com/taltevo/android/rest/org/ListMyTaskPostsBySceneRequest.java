package com.taltevo.android.rest.org;
public class ListMyTaskPostsBySceneRequest {}
