// Stand-in for the com.ypyproductions IDBConstantURL, which no registry serves: FragmentStream uses none of its members.
package com.ypyproductions.net.task;

public interface IDBConstantURL {
}
