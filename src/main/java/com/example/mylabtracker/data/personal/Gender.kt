/*
 * Gender values, stored by name and restored with valueOf when loading.
 */
package com.example.mylabtracker.data.personal

enum class Gender {
    MALE, FEMALE, DIVERSE
}
