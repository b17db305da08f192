package net.prisavia;

//==============================================================================
public final class ResourceStub
{
}
