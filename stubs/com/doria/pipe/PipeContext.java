// Stand-in for the vendor's task library (com.doria.pipe): what a pipe step is handed besides its value.
package com.doria.pipe;

public class PipeContext<T> {
}
