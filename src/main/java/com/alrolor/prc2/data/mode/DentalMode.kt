/*
 * Declares DentalMode as an empty class with no fields or behaviour.
 */
package com.alrolor.prc2.data.mode

class DentalMode
