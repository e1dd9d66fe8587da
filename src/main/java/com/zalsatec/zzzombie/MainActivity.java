/*
 * Activity subclass that adds nothing and inherits all behavior from ACT.
 */
package com.zalsatec.zzzombie;

import com.zalsatec.core.ACT;

public class MainActivity extends ACT {
}
