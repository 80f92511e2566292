package com.example.mylabtracker.ui.setup

/** SETUP stores a new question and answer; LOGIN_RECOVERY checks the answer to the stored one. */
enum class SecurityQuestionMode { SETUP, LOGIN_RECOVERY }
