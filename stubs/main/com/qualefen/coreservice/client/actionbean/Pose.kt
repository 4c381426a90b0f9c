// Stand-in for the robot's SDK (a device), used off the robot; on the robot the vendor's SDK takes its place.
// A place on the robot's map.
package com.qualefen.coreservice.client.actionbean

class Pose(val name: String)
