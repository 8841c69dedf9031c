// Stand-in for the Taobao SDK's Priority: a task that has a scheduling priority.
package android.taobao.util;

public interface Priority {
	int getPriority();
}
