/*
 * Two gender values, stored in nullable state by the select actions.
 */
package com.example.mylabtracker.ui.profile

enum class Gender { MALE, FEMALE }
