package components

class PrimaryComponent
