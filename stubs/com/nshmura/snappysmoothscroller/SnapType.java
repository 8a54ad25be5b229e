// Stand-in for snappysmoothscroller (com.nshmura.snappysmoothscroller), which no registry here serves: where a smooth scroll leaves its target item.
package com.nshmura.snappysmoothscroller;

public enum SnapType {
    START, END, CENTER, VISIBLE
}
