/*
 * Kinds of medical event that a MedicalEvent row can record.
 */
package com.example.mylabtracker.data.medication

enum class EventType { DOCTOR_VISIT, ILLNESS, SURGERY, VACCINATION, HOSPITAL_STAY, OTHER }
