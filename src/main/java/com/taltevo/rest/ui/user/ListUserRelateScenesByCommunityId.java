/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.taltevo.rest.ui.user;

public class ListUserRelateScenesByCommunityId {
}
