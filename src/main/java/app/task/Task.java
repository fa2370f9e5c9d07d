/*
 * Contract for a unit of work that can be run, cancelled, and asked for its tag and call.
 */
package app.task;

interface Task {

	boolean run();

	void cancel();

	Object getTag();

	Call getCall();

}
