package com.taltevo.android.enterprise.fragment;
public class EnterpriseDetailFragment {}
