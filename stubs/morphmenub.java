// Stand-in for the host menu applet's plug-in interface: the three calls that the host makes on a background effect.
interface morphmenub {
	void prep_back(morphmenu obj);
	void animate();
	void animate2();
}
