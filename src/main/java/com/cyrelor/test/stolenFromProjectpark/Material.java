package com.cyrelor.test.stolenFromProjectpark;

/**
 * The material of a {@link WavefrontObjLoader.Group}. The loader reads no material files, so it holds nothing yet.
 */
public class Material
{
}
