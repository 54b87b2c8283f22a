/*
 * Empty model that exists only to satisfy the contract's model type.
 */
package com.ixlefen.flashlight.main;

public class MainModel implements MainContract.Model{

}
