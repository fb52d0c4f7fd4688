package br.com.ralratro.mobitsplaza.support;

/**
 * Intent Launcher
 */
public interface Launcher {
}
