package com.taltevo.android.contacts.type;

/**
 * Which ContactsView a NewContactsFragment hosts.
 */
public enum ContactsType {
    ENTERPRISE,
    MESSAGE,
    CONTACTS_SINGLE_CHOOSE,
    TRANSFER_SUPER_ADMIN,
    SUPER_ADMIN_ADD
}
