/*
 * Maps role name strings to Role values and marks which roles get a debug option.
 */
package com.soldelio.data.roles

enum class Role {
    READER, EDITOR, ADMIN, SCANNER, PUBLISHER, PARTNER, USER;

    companion object {
        /**
         * Built anew on each access; ADMIN, PARTNER and READER are the only debug roles.
         */
        private val debugRoles: List<Role>
            get() = listOf(
                ADMIN,
                PARTNER,
                READER
            )

        fun hasDebugOption(role: Role): Boolean {
            return debugRoles.contains(role)
        }

        /**
         * Matching is exact and case-sensitive, so any other string, such as "Admin", yields USER.
         */
        fun fromStringToRole(role: String): Role {
            return when (role) {
                "editor" -> EDITOR
                "reader" -> READER
                "partner" -> PARTNER
                "admin" -> ADMIN
                "publisher" -> PUBLISHER
                "scanner" -> SCANNER
                else -> USER
            }
        }
    }
}
