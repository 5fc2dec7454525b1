/*
 * Interface meant to hold enterprise authentication constants; it declares no members.
 */
package com.taltevo.android.modual.auth.enterpriseauth2;

public interface EnterpriseAuthConstant {
}
