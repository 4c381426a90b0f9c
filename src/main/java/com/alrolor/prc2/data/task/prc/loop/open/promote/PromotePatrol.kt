/*
 * Wraps one mutable index that starts at zero unless the caller supplies another.
 */
package com.alrolor.prc2.data.task.prc.loop.open.promote

class PromotePatrol(var index: Int = 0)
